package com.afollestad.materialdialogs;

/**
 * Stand-in for the dialog library's button names.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
