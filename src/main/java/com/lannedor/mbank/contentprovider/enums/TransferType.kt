/*
 * Online or offline transfer mode; name() returns the lowercase constant names.
 */
package com.lannedor.mbank.contentprovider.enums

enum class TransferType {
    online,
    offline
}
