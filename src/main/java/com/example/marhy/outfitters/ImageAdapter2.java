/*
 * Adapter for a grid of garment images used to pick one, where each entry maps a garment key to
 * its bitmap. Cells show the bitmap under each map's key. A tap returns that key as the "prenda"
 * extra with RESULT_OK and closes the hosting activity, which is the extra name EditOutfitActivity
 * reads from its picker. The context passed in must be an Activity, since the click handler casts
 * it to one.
 */
package com.example.marhy.outfitters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

public class ImageAdapter2 extends BaseAdapter {
        private Context context;
        private ArrayList<Bitmap> bitmapList;
        private ArrayList<Map<String, Bitmap>> prendas;
        private String idprenda;

        public ImageAdapter2(Context ctx, ArrayList<Map<String, Bitmap>> list)
        {
            context =ctx;
            prendas = list;
        }

        @Override
        public int getCount() {
            // One cell per map in the list; getItem and getItemId below return null and 0 for
            // every position.
            return prendas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells are 500 by 500 pixels and center-cropped, and a recycled view is reused as
            // it is.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(500,500));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else {
                imageView = (ImageView) convertView;
            }
            // Logs all keys of all entries on every bind, without changing the cell.
            for(int i = 0; i < prendas.size(); i++){
                Map<String,Bitmap> aux = prendas.get(i);
                for(String key: aux.keySet()){
                    System.out.println("La clave de la prenda desde el array es: " + key);
                }
            }

            Map<String, Bitmap> mapbm = prendas.get(position);
            idprenda = "";
            // With several keys the last one iterated is used. An empty map leaves "", so get("")
            // yields null and the cell is cleared.
            for(String key: mapbm.keySet()){
                idprenda = key;
                System.out.println("La clave de la prenda para la posicion " + position + " es: " + key);
            }

            imageView.setImageBitmap(prendas.get(position).get(idprenda));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The key is derived again from position, since idprenda holds whichever cell
                    // was bound last.
                    Map<String, Bitmap> mapbm = prendas.get(position);
                    idprenda = "";
                    for(String key: mapbm.keySet()){
                        idprenda = key;
                    }

                    // The key goes back to the activity that started this one, which then closes;
                    // a context that is not an Activity makes the cast throw.
                    Intent i = new Intent();
                    i.putExtra("prenda", idprenda);
                    ((Activity)context).setResult(Activity.RESULT_OK,i);
                    ((Activity) context).finish();
                }
            });

            return imageView;
        }
}
