/*
 * Lists the modes in which contacts can be selected, without extra data.
 */
package com.selnotro.b2b.enum_

enum class ContactsSelectType {
    Default, Email, Card, TeamMemberAdd, TeamMemberRemove
}
