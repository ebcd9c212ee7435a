// Stand-in for OneStore's billing client constants: the product types.
package com.onestore.a.a;

public class c {
    public enum a {
        IN_APP("inapp");

        private final String type;

        a(String type) {
            this.type = type;
        }

        /** The type's name as sent to the store. */
        public String a() {
            return type;
        }
    }
}
