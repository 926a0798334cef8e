/*
 * A mutable pair of nullable strings: a key and its value.
 */
package com.base.library.bean

class KeyValue(var key: String?, var value: String?) {
}
