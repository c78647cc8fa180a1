/*
 * An Activity subclass with no overrides, relying entirely on inherited behaviour.
 */
package com.user.activity

import android.app.Activity

class MainAct: Activity() {
}
