/*
 * An empty TaskSession used only as a marker: MarkReadTask recognises its own event by comparing
 * against one shared instance.
 */
package im.gexin.talk.task;

import tina.core.task.schedule.TaskSession;

final class NoopTaskListener implements TaskSession {
    public void setCancelled(boolean value) {
    }

    public int getProgress() {
        return 0;
    }

    public boolean isFinished() {
        return false;
    }

    public long getDuration() {
        return 0;
    }
}
