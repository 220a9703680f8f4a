/*
 * Binds a caller-owned list of SelectableTask rows to a RecyclerView in which the adapter's own
 * clicks keep at most one row expanded. The selected flag drives the view type, which picks the
 * collapsed or open layout, and the text bound into it. Clicking a row's action button flips flags
 * and calls notifyItemChanged, so the row is rebound with the other layout.
 */
package tasklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.utility.StringUtils;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
    private List<SelectableTask> items;
    /**
     * Adapter position of the row last opened by a click, or -1 when none; it can keep pointing at
     * a row after a second tap has closed that row.
     */
    private int selectedPosition = -1;

    public TaskAdapter(List<SelectableTask> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the open layout, which shows a description; type 0 selects the collapsed
        // one.
        if (items.get(position).isSelected()) {
            return 1;
        }
        return 0;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_task_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_task_item_open, parent, false);
        }
        return new TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        final SelectableTask task = items.get(position);
        // The description is written only for selected rows, which use the open layout.
        if (task.isSelected()) {
            holder.descText.setText(task.getTask().getDescription());
        }
        holder.titleText.setText(task.getTask().getTitle());
        if (task.getTask().getIs_time_limited()) {
            // The start and end values are multiplied by 1000 as long values before being
            // formatted with the yyyy/MM/dd pattern.
            String timeText = StringUtils.getDateToString(task.getTask().getStart_at() * 1000L, "yyyy/MM/dd");
            String timeEnd = StringUtils.getDateToString(task.getTask().getEnd_at() * 1000L, "yyyy/MM/dd");
            holder.timeText.setText(holder.timeText.getContext()
                                                   .getResources()
                                                   .getString(R.string.wgstring_time_limited_tasks, timeText, timeEnd));
        } else {
            holder.timeText.setText(R.string.wgstring_not_time_limited_tasks);
        }
        // The button label follows the selected flag, so a rebind after a click updates it along
        // with the layout.
        if (task.isSelected()) {
            holder.actionButton.setText(R.string.wgstring_task_open);
        }else {
            holder.actionButton.setText(R.string.wgstring_task_closed);
        }
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row recorded in selectedPosition only toggles it and leaves
                // selectedPosition unchanged, so a later tap on the same row reopens it through
                // this same branch.
                if (selectedPosition == holder.getAdapterPosition()) {
                    task.setSelected(!task.isSelected());
                    notifyItemChanged(holder.getAdapterPosition());
                    return;
                }
                // Otherwise the previously opened row is closed first. Example: with row 2 open,
                // tapping row 5 closes row 2, opens row 5 and sets selectedPosition to 5.
                if (selectedPosition > -1) {
                    if (items.get(selectedPosition).isSelected()) {
                        items.get(selectedPosition).setSelected(false);
                        notifyItemChanged(selectedPosition);
                    }
                }
                task.setSelected(!task.isSelected());
                if (task.isSelected()) {
                    selectedPosition = holder.getAdapterPosition();
                }else {
                    selectedPosition = -1;
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descText;
        public final TextView timeText;
        public final Button actionButton;

        TaskViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title);
            actionButton = view.findViewById(R.id.btn_how_to_do);
            timeText = view.findViewById(R.id.tv_time);
            descText = view.findViewById(R.id.tv_desc);
        }
    }

}
