/*
 * Plain holder for one stopwatch row's three display strings, which StopwatchAdapter binds without
 * change.
 */
package unnamed;

public class StopwatchItem {
    private String currentTime;
    private String differenceTime;
    private String size;

    public String getCurrentTime() {
        return currentTime;
    }

    public String getDifferenceTime() {
        return differenceTime;
    }

    public String getSize() {
        return size;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setDifferenceTime(String differenceTime) {
        this.differenceTime = differenceTime;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
