/*
 * Holds a custom permission name as a string constant for permission declarations and checks.
 */
package com.solnotec.dorraria;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.example.gkw.permission.JPUSH_MESSAGE";
    }
}
