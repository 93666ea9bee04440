/*
 * Holds the app's fixed contact phone number as a constant string.
 */
package com.eltevik.club.client.cons;

public class AppConfig {

    public static final String PHONE = "010-55501234";
}
