/*
 * ActiveAndroid row in CART_TABLE whose public fields map to the item_id, item_name, quantity,
 * serial_number and type columns; type is meant to hold TYPE_SPARE or TYPE_PRODUCT, and quantity
 * defaults to 0.
 */
package com.telrinia.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "CART_TABLE")
public class CartModel extends Model {

    public static final String TYPE_SPARE = "spare";

    public static final String TYPE_PRODUCT = "product";

    @Column(name = "item_id")
    public String itemId;

    @Column(name = "item_name")
    public String itemName;

    @Column(name = "quantity")
    public int quantity;

    @Column(name = "serial_number")
    public String serialNo;

    //product, spare
    @Column(name = "type")
    public String type;
}
