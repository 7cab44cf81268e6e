/*
 * Parse object subclass bound to the class name User by its annotation; its fields are plain Java
 * fields, apart from ParseObject's own key-value data.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("User")
public class Users extends ParseObject {
    public String fbId;
    public String gender;
    public String imageURL;
    public String name;
    public String objectId;
    public int sumCoins;
    public String username;
}
