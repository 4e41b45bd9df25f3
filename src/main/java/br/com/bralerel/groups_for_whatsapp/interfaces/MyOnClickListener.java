/*
 * Callback for a tap on a list row, given its view and adapter position.
 */
package br.com.bralerel.groups_for_whatsapp.interfaces;

import android.view.View;

public interface MyOnClickListener {
    void onClick(View view, int position);
}
