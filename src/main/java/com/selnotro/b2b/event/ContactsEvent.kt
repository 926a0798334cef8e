/*
 * Event carrying a ContactsSelectType and a mutable list of contacts entries.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.enum_.ContactsSelectType

class ContactsEvent(
        val type: ContactsSelectType,
        val datas: ArrayList<ContactsBean.Contacts>
) {
}
