/*
 * Pairs a TaskItem with a mutable selected flag, false at first, which TaskAdapter uses to decide
 * whether a row is shown expanded.
 */
package tasklist;

import com.obmevio.android.api.response.TaskItem;

public class SelectableTask {

    private TaskItem task;

    private boolean selected;

    public SelectableTask(TaskItem task) {
        this.task = task;
    }

    public TaskItem getTask() {
        return task;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
