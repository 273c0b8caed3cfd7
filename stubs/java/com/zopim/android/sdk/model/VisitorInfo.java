/*
 * Stand-in for the Zopim chat SDK's VisitorInfo and its Builder, which no registry serves: the
 * visitor's name, email and phone number, kept as given.
 */
package com.zopim.android.sdk.model;

public class VisitorInfo {

    final String name;
    final String email;
    final String phoneNumber;

    private VisitorInfo(Builder builder) {
        name = builder.name;
        email = builder.email;
        phoneNumber = builder.phoneNumber;
    }

    public static class Builder {

        private String name;
        private String email;
        private String phoneNumber;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
