package com.lorlatia.zt.login.Classes;

/**
 * The signed-in user; ApplicationData keeps none until a sign-in sets one.
 */
public class User {
    public String id;
    public String name;
}
