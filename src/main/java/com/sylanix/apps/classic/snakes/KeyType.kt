/*
 * Lists every key of the phone pad. Only the nine number keys hold a position in the keypad list.
 * The -1 on all the other keys is not a valid list index.
 */
package com.sylanix.apps.classic.snakes

/**
 * The keys of the phone. index is the place of a number key in the screen's keypad list
 * (Key1 -> 0 .. Key9 -> 8); the other keys have none.
 */
enum class KeyType(val index: Int) {
    None(-1),
    Key1(0), Key2(1), Key3(2),
    Key4(3), Key5(4), Key6(5),
    Key7(6), Key8(7), Key9(8),
    Select(-1),
    Settings(-1),
    NavUp(-1),
    NavDown(-1),
    DialGreen(-1),
    DialRed(-1),
    DialYellow(-1);

    companion object {
        /** The nine number keys in keypad order. */
        val keys = listOf(Key1, Key2, Key3, Key4, Key5, Key6, Key7, Key8, Key9)
    }
}
