/*
 * Caches the card image, selection-mark image and card container found in one RecyclerView item
 * view, so an adapter can bind a theme to a recycled row without looking the views up again.
 */
package mas.passcode.secretlock.datamodel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mas.passcode.secretlock.R;

public class ThemeAllHolderView extends RecyclerView.ViewHolder {

    public ImageView imgcardsall;
    public ImageView imgView_select;
    public RelativeLayout rel_cardList;

    public ThemeAllHolderView(View itemView) {
        super(itemView);

        imgcardsall = (ImageView) itemView.findViewById(R.id.imgcardsall);
        imgView_select= (ImageView) itemView.findViewById(R.id.imgView_select);
        rel_cardList = (RelativeLayout) itemView.findViewById(R.id.rel_cardList);
    }

}
