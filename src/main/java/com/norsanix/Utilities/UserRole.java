/*
 * Holds one shared role string, initially STUDENT; setRole stores any value unchecked, including
 * null, and resetRole restores STUDENT.
 */
package com.norsanix.Utilities;

public class UserRole {
    public static final String STUDENT = "STUDENT";
    public static final String TEACHER = "TEACHER";
    private static String role = STUDENT;

    public static void setRole(String role) {
        UserRole.role = role;
    }

    public static String getRole() {
        return role;
    }

    public static void resetRole() {
        role = STUDENT;
    }
}
