// Stand-in for com.google.android.gms.plus.model.people.Person (play-services-plus, not served).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    int getGender();

    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() { }
    }
}
