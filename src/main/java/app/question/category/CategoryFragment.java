/*
 * Lets the user pick a question category and then a type from two spinners, and stores the choices
 * in a QuestionForm that is passed on to DescriptionFragment. initView builds a
 * CategoryPresenterImpl and asks it to load the lists, and the presenter answers through
 * showCategories, which fills the category adapter. Picking a category refills the type adapter
 * from that category's type map, and picking a type stores it in the form. The next button is
 * enabled only while both spinners sit above position 0.
 */
package app.question.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.question.description.DescriptionFragment;
import app.question.model.QuestionForm;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.api.response.QuestionCategoryData;
import com.obmevio.android.api.response.QuestionTypeData;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.widget.view.HintArrayAdapter;

public class CategoryFragment extends BaseFragment implements CategoryView {

    private CategoryPresenter presenter;
    private Spinner typeSpinner;
    private Spinner categorySpinner;
    private ArrayAdapter<QuestionCategoryData> categoryAdapter;
    private ArrayAdapter<QuestionTypeData> typeAdapter;
    private Button nextButton;
    private QuestionForm questionInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step2;
    }

    @Override
    public void showCategories(ResponseData data) {
        // Clearing first means a second answer replaces the list instead of adding to it. A null
        // response or a null category list leaves the list empty.
        categoryAdapter.clear();
        if(data != null && data.getCategories() != null) {
            for(QuestionCategoryData datum : data.getCategories()) {
                if(data.getTypes() != null) {
                    // Types arrive as a separate map keyed by category id; each category is given
                    // its own entry before it is added.
                    datum.setTypes(data.getTypes().get(datum.getId()));
                }
                categoryAdapter.add(datum);
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(CategoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initView(View parentView) {
        // The presenter's constructor also calls setPresenter on this view, so the field holds the
        // same instance either way. hideLoadingAndPop starts the category request, and its answer
        // comes back through showCategories.
        setPresenter(new CategoryPresenterImpl(this));
        presenter.hideLoadingAndPop();

        // The form must be in the arguments under this key, and the same key carries it to the
        // next step.
        questionInfo = (QuestionForm) getArguments().getSerializable("EXTRA_QUESTION_INFO");

        categorySpinner = parentView.findViewById(R.id.spinner_category);
        categoryAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more,
                categorySpinner.getPrompt());
        categoryAdapter.setDropDownViewResource(R.layout.item_dropdown);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 counts as nothing chosen, so the button is enabled only when both
                // spinners are past it.
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0 && typeSpinner.getSelectedItemPosition() > 0);
                onCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }

        });

        typeSpinner = parentView.findViewById(R.id.spinner_type);
        typeAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more,
                typeSpinner.getPrompt());
        typeAdapter.setDropDownViewResource(R.layout.item_dropdown);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0 && typeSpinner.getSelectedItemPosition() > 0);
                // submitQuestion later parses its type id from this stored type.
                questionInfo.typeData = typeAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }

        });

        nextButton = parentView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This repeats the enable check, so the form is not passed on while either spinner
                // is at position 0.
                if(categorySpinner.getSelectedItemPosition() == 0 || typeSpinner.getSelectedItemPosition() == 0)  return;
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragment(DescriptionFragment.class, bundle);
            }
        });
    }

    /**
     * Resets the type spinner to position 0 and reloads it with the chosen category's types, so a
     * type picked under another category must be picked again. typeId is parsed from the category
     * id, and Integer.parseInt throws NumberFormatException if that id is not a decimal integer.
     * For example, a category with id "7" and two types sets typeId to 7 and lists both types. If
     * the category has no types, the list stays empty and typeData keeps its earlier value.
     */
    private void onCategorySelected(int position) {
        typeSpinner.setSelection(0);
        typeAdapter.clear();
        QuestionCategoryData category = categoryAdapter.getItem(position);
        if(category != null) {
            questionInfo.typeId = Integer.parseInt(category.getId());
            if(category.getTypes() != null) {
                typeAdapter.addAll(category.getTypes().values());
                questionInfo.typeData = null;
            }
        }
        typeAdapter.notifyDataSetChanged();
    }
}
