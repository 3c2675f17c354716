/*
 * Holds a search query and its Type in a Serializable form.
 */
package com.milavel.medicine.ui.search.activity

import java.io.Serializable

class SearchParam(var type: Type, var query: String) : Serializable
