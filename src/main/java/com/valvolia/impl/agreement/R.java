package com.valvolia.impl.agreement;

public final class R
{

    private R()
    {
    }

    public static final class drawable
    {
        public static final int cb_checked = 0x7f07006b;
        public static final int cb_selected = 0x7f07006c;
        public static final int cb_unchecked = 0x7f07006d;

        private drawable() {}
    }
}
