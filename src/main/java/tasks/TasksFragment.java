/*
 * Shows the player's task progress and task list by sending two independent requests from
 * initView: a status check that fills the completed-count label and a task fetch that fills the
 * RecyclerView. The callbacks can finish in either order, and each one touches only its own views,
 * so neither depends on the other. A failure of either request passes the error message to
 * moveToPosition; only a failed task fetch also swaps the list for the no-tasks text.
 */
package tasks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.dialog.AlertDialogBuilder;
import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TaskItem;
import com.obmevio.android.api.response.TaskStatusItem;
import com.obmevio.android.api.response.TasksResponse;
import com.obmevio.android.api.response.TasksResponseData;
import com.obmevio.android.event.EventError;

import java.util.ArrayList;
import java.util.List;

import tasklist.SelectableTask;
import tasklist.TaskAdapter;

/* 任務頁面
 * 顯示任務完成數與任務列表
 */
public class TasksFragment extends BaseFragment {

    private TaskAdapter mAdapter;
    private View mContent;
    private RecyclerView mRvTasks;
    private TextView mTvNoTasks;
    private TextView mTvShowTasks;
    private TextView mTvNotDoneTasks;
    /**
     * TaskItem list from the last successful fetch; the adapter gets SelectableTask wrappers built
     * from the response instead.
     */
    private List<TaskItem> mTasks;
    /**
     * Status entries from the last successful status check; its size is the total shown in the
     * count label.
     */
    private List<TaskStatusItem> mStatusTasks;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_tasks;
    }

    @Override
    protected void initView(View rootView) {
        mContent = rootView.findViewById(R.id.content);
        mTvNotDoneTasks = rootView.findViewById(R.id.tv_not_done_tasks);
        mTvShowTasks = rootView.findViewById(R.id.tv_show_tasks);
        mTvNoTasks = rootView.findViewById(R.id.tv_no_tasks);
        mRvTasks = rootView.findViewById(R.id.rv_tasks);

        // Both calls only enqueue, so initView returns before either response arrives.
        loadTaskStatus();

        loadTasks();
    }

    private void loadTasks() {
        ApiClient.getInstance()
                 .getSdkService()
                 .getTasks(WGSDK.get().getGameCode())
                 .enqueue(new ApiCallback<TasksResponse>() {
                      @Override
                      public void onSuccess(final TasksResponse response) {
                          // The show-tasks link gets its listener only after a successful fetch,
                          // because the confirmed action opens response.getGame_task_url in a web
                          // view; before that, or after a failure, this code attaches nothing to
                          // it.
                          mTvShowTasks.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new AlertDialogBuilder(getActivity())
                                            .build()
                                            .setTitle(getString(R.string.wgstring_open_web_title))
                                            .setMessage(getString(R.string.wgstring_open_web_to, getString(R.string.wgstring_task_web)))
                                            .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    WebLauncher.openWebView(getActivity(), response.getGame_task_url());
                                                }
                                            }).setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                          );
                          mTasks = response.getTasks();
                          // Each TaskItem is wrapped in a new, unselected SelectableTask, and a
                          // new TaskAdapter and layout manager are installed on every successful
                          // fetch.
                          List<SelectableTask> tasks = new ArrayList<>();
                          for (TaskItem task: response.getTasks()) {
                              tasks.add(new SelectableTask(task));
                          }
                          mAdapter = new TaskAdapter(tasks);
                          mRvTasks.setLayoutManager(new LinearLayoutManager(getActivity()));
                          mRvTasks.setAdapter(mAdapter);

                          // The list is shown and the no-tasks text hidden whenever the call
                          // succeeds, even if the returned list is empty.
                          mTvNoTasks.setVisibility(View.GONE);
                          mRvTasks.setVisibility(View.VISIBLE);
                      }

                      @Override
                      public void onFailed(final EventError error) {
                          // On failure the list is hidden in favor of the no-tasks text.
                          mRvTasks.setVisibility(View.GONE);
                          mTvNoTasks.setVisibility(View.VISIBLE);
                          moveToPosition(error.getMessage());
                      }
                  });
    }

    private void loadTaskStatus() {
        ApiClient.getInstance()
                .getTaskService()
                .checkTaskStatus("")
                .enqueue(new ApiCallback<BaseResponse<TasksResponseData>>() {
                    @Override
                    public void onSuccess(BaseResponse<TasksResponseData> response) {
                        // A delivered response can still report failure, and then the label reads
                        // zero of zero.
                        if (response.isSuccess()) {
                            mStatusTasks = response.getData().getTasks();
                            // Counts the entries whose getCompleted is true; with five status
                            // entries of which three are completed, the label is formatted with 3
                            // and 5.
                            int finishedCount = 0;
                            for (TaskStatusItem task : response.getData().getTasks()) {
                                if (task.getCompleted()) {
                                    finishedCount++;
                                }
                            }
                            mTvNotDoneTasks.setText(getString(R.string.wgstring_not_done_tasks, finishedCount, mStatusTasks.size()));
                        } else {
                            mTvNotDoneTasks.setText(getString(R.string.wgstring_not_done_tasks, 0, 0));
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // When the request fails outright the count label keeps whatever text it
                        // already had.
                        moveToPosition(error.getMessage());
                    }
                });
    }
}
