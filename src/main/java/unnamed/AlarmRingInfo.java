/*
 * Mutable holder pairing an AlarmRingModel with an int type and a title. Setters overwrite fields
 * with no checks, and unset fields stay null or 0.
 */
package unnamed;

import clock.lock.screen.clocklocker.alarm.model.AlarmRingModel;

public class AlarmRingInfo {
    private AlarmRingModel model;
    private int type;
    private String title;

    public AlarmRingModel getModel() {
        return model;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setModel(AlarmRingModel model) {
        this.model = model;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
