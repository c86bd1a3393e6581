/*
 * Plain bean with a type, a maximum show count and an id, all kept as strings. It has no logic
 * beyond getters, setters and a toString that prints all three fields.
 */
package unnamed;

public class CpaBean {
    private String type;
    private String maxShowTimes;
    private String id;

    public String getId() {
        return id;
    }

    public String getMaxShowTimes() {
        return maxShowTimes;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxShowTimes(String maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The label reads CPABean rather than the class name, and only type is wrapped in quotes.
        return "CPABean{" +
                "type='" + type + '\'' +
                ", maxShowTimes=" + maxShowTimes +
                ", id=" + id +
                '}';
    }
}
