package br.com.zalderen.idelivery.entities;

/**
 * A row of the branch list: type 1 holds a header's string resource id, type 2 a Customer.
 */
public class Branch {
    private int type;
    private Object object;

    public Branch(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
