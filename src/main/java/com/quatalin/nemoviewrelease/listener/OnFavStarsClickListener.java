package com.quatalin.nemoviewrelease.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.databinding.HeaderListeNemosBinding;

/**
 *  Used to manage a click on favourite star of a NemoLogger
 */

public class OnFavStarsClickListener implements View.OnClickListener {
    private NemoDevice logger;
    private String serial;
    private HeaderListeNemosBinding ilnc;

    /**
     * The serial is read once here, so a later change on the device does not move the favourite
     * key.
     */
    public OnFavStarsClickListener(NemoDevice df, HeaderListeNemosBinding _ilnc) {
        logger = df;
        serial = logger.getLoggerSerial();
        ilnc = _ilnc;
    }

    @Override
    public void onClick(View view) {        // Click on favourite star
        ImageView im = ilnc.hlnImFav;
        // Favourites live in the "fichierNemosFav" preferences, keyed by logger serial.
        SharedPreferences _sharedP = view.getContext().getSharedPreferences("fichierNemosFav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFav = _sharedP.edit();

        // Only the tag "0" means not favourite; any other tag is handled as favourite and removed.
        if (im.getTag().equals("0")) {  // Nemo NOT in fav list => Click on FAV star of this Nemo to ADD it
            // Change icon and tag of the FAV "star"
            im.setImageResource(R.mipmap.ic_star_jaune);
            im.setTag("1");
            // ADD this device in fav list
            editorFav.putBoolean(serial, true);
        } else {                        // Nemo in fav list => Click on FAV star of this Nemo to REMOVE it
            // Change icon and tag of the FAV "star"
            im.setImageResource(R.mipmap.ic_star_border_gris);
            im.setTag("0");
            // REMOVE this device from fav list
            editorFav.remove(serial);
        }
        // apply() writes in the background, so a read right after the click may not see it yet.
        editorFav.apply();
    }
}
