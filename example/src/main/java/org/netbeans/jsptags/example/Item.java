package org.netbeans.jsptags.example;

import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;

/**
 * A row of the example: a bean for the bean results, and a JDO class stored in table ITEM.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, table = "ITEM")
public class Item {
    @PrimaryKey
    private String name;
    private int price;

    public Item() {
    }

    public Item(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
