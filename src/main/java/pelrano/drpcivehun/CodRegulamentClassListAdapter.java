/*
 * Supplies ListView rows for a list of CodRegulamentClass items and picks one of two row styles by
 * the isArticol flag fixed at construction. Menu rows show Denumire as plain text and carry it
 * with the Id as a view tag. Article rows reuse the indicator row layout, hide its image and
 * title, and render Denumire as HTML. Every getView call inflates a new row and ignores
 * convertView.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CodRegulamentClassListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CodRegulamentClass> mCodRegulamentClass;
    private boolean isArticol = false;
    private Activity activity;

    public CodRegulamentClassListAdapter(Context context, Activity currentActivity, List<CodRegulamentClass> lista) {
        this.mContext = context;
        // The caller's list is kept by reference, so addListItemToAdapter grows that same list.
        this.mCodRegulamentClass = lista;
        this.activity = currentActivity;
        isArticol = false;
    }

    public CodRegulamentClassListAdapter(Context context, Activity currentActivity, List<CodRegulamentClass> lista,boolean isArticol) {
        this.mContext = context;
        this.mCodRegulamentClass = lista;
        this.activity = currentActivity;
        this.isArticol = isArticol;
    }

    public void addListItemToAdapter(List<CodRegulamentClass> list) {
        //Add the new items to the old ones
        mCodRegulamentClass.addAll(list);
        //Ask the adapter to update the data set
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCodRegulamentClass.size();
    }

    @Override
    public Object getItem(int position) {
        return mCodRegulamentClass.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, not values taken from Id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        if(!isArticol) {
            rowView = GenerateMenuList(position);
        }else{
            rowView = GenerateArticolList(position);
        }

        return rowView;
    }

    private View GenerateArticolList(int position) {
        View rowView = View.inflate(mContext, R.layout.item_indicator_list, null);

        ImageView imageView = rowView.findViewById(R.id.imageIndicator);
        imageView.setVisibility(View.GONE);

        TextView textTitle = rowView.findViewById(R.id.title);
        textTitle.setVisibility(View.GONE);

        TextView textDescription = rowView.findViewById(R.id.description);

        // Html.fromHtml interprets tags in Denumire, so markup stored there is rendered rather
        // than shown as text.
        textDescription.setText(Html.fromHtml(mCodRegulamentClass.get(position).getDenumire()));

        return rowView;
    }

    private View GenerateMenuList(int position){
        View rowView = View.inflate(mContext, R.layout.item_cod_regulament_list, null);

        TextView name = rowView.findViewById(R.id.name);

        name.setText(mCodRegulamentClass.get(position).getDenumire());

        // The tag is Denumire, a pipe, then Id: for Denumire "Art. 1" and Id "5" it is "Art. 1|5",
        // and an item built without an Id gives "Art. 1|null".
        rowView.setTag(mCodRegulamentClass.get(position).getDenumire() + "|" + mCodRegulamentClass.get(position).getId());

        return rowView;
    }
}
