/*
 * Shows media records as a reorderable list for a drag-list library, with each row drawn from a
 * ConfigRecord and keyed by the Long of a matching Pair. Two sets of lists are kept: the full
 * ones, and the shown ones that the category, favorite or text filter narrows. The two sets must
 * share order, because each filter walks the full records and takes the Pair at the same index.
 * Row taps are turned into broadcasts that carry the record's index in the full list, so a
 * receiver can map them back to its own data. resetFilters clears the one cached filter and
 * restores the full lists.
 */
package com.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.net.liveblob.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Media Drag Adapter */
public class MediaDragAdapter extends DragItemAdapter<Pair<Long, String>, MediaDragAdapter.MediaViewHolder> {


 /**
  * Resource ids for the row layout and its drag handle, plus the drag mode, all passed to every
  * MediaViewHolder.
  */
 private int layoutRes, dragHandleId;
 private boolean dragOnLongPress;
 private boolean editing = false;
 /**
  * Media numbers marked as favorites; they decide the favorite icon and what FavoriteFilter keeps.
  */
 private List<String> favoriteMediaNos = new ArrayList<String>();
 private DisplayImageOptions imageOptions;
 private Context context;
 /**
  * Shown Pairs handed to the drag library; index n here pairs with index n of mediaItems. Both
  * start as the very lists given to the constructor.
  */
 private ArrayList<Pair<Long, String>> items;
 private ArrayList<Pair<Long, String>> allItems;
 /**
  * Shown records read by onBindViewHolder and the click handlers by position, so they must stay
  * aligned with items.
  */
 private List<ConfigRecord> mediaItems;
 private List<ConfigRecord> allMediaItems;
 /**
  * One cached filter shared by all three getters; whichever kind is built first is returned by
  * every getter until resetFilters clears it.
  */
 private Filter filter;
 private TextView emptyView;
 private boolean darkTheme;

 /**
  * The caller must pass items and mediaItems of equal length and in the same order, since
  * filtering pairs them by index.
  */
 public MediaDragAdapter(Context context, ArrayList<Pair<Long, String>> items, List<ConfigRecord> mediaItems, int layoutRes, int dragHandleId, boolean dragOnLongPress, TextView emptyView, boolean darkTheme) {
  // Logos are cached in memory only, with no disc cache and EXIF data ignored.
  DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
  displayImageOptionsBuilder.cacheInMemory(true);
  displayImageOptionsBuilder.cacheOnDisc(false);
  displayImageOptionsBuilder.considerExifParams(false);
  this.imageOptions = displayImageOptionsBuilder.build();

  this.context = context;
  this.items = items;
  this.allItems = items;
  this.mediaItems = mediaItems;
  this.allMediaItems = mediaItems;
  this.layoutRes = layoutRes;
  this.dragHandleId = dragHandleId;
  this.dragOnLongPress = dragOnLongPress;
  this.emptyView = emptyView;
  this.darkTheme = darkTheme;
  // Gives the Pairs to the drag library, which reads them back as mItemList in getUniqueItemId.
  setItemList(items);
 }

 @Override
 public void onBindViewHolder(MediaViewHolder holder, int position) {
  // Lets the drag library bind its own state, such as the drag handle, before the row content is
  // set.
  super.onBindViewHolder(holder, position);
  try {
   // The position is used to index mediaItems directly, which is correct only while mediaItems
   // matches the list given to setItemList.
   ConfigRecord m = mediaItems.get(position);
   holder.context = context;
   // Stores the position at bind time; the click handlers use this value, not the live position.
   holder.adapterPosition = holder.getAdapterPosition();

   /* Drag Logo */
   if(editing==true){
    holder.dragLogo.setVisibility(View.VISIBLE);
   }else{
    holder.dragLogo.setVisibility(View.GONE);
   }

   // The tag keeps the drawable id that was set, so it can be read back from the view.
   if(darkTheme){
    holder.dragLogo.setImageResource(R.drawable.ic_updown_white_24dp);
    holder.dragLogo.setTag(R.drawable.ic_updown_white_24dp);
   }else{
    holder.dragLogo.setImageResource(R.drawable.ic_updown_blue_24dp);
    holder.dragLogo.setTag(R.drawable.ic_updown_blue_24dp);
   }

   /* Favorite Button */
   if(editing==true){
    // INVISIBLE rather than GONE keeps the button's space, so the row layout stays put when
    // editing mode changes.
    holder.favoriteButton.setVisibility(View.INVISIBLE);
   }else{
    holder.favoriteButton.setVisibility(View.VISIBLE);
   }
   if(darkTheme){
    // Favorite state is looked up by media number, so two records with the same number share it.
    if(favoriteMediaNos.contains(m.getMediaNo())){
     holder.favoriteButton.setImageResource(R.drawable.ic_favorite_white_24);
    }else{
     holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_24);
    }
   }else{
    if(favoriteMediaNos.contains(m.getMediaNo())){
     holder.favoriteButton.setImageResource(R.drawable.ic_favorite_blue_24dp);
    }else{
     holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_blue_24dp);
    }
   }

   /* Media Logo */
   // A previous record's pending load is cancelled and the default logo set first, so a recycled
   // row never keeps or later gets a previous record's image when this record has no logo address.
   ImageLoader.getInstance().cancelDisplayTask(holder.mediaLogo);
   if(darkTheme){
    holder.mediaLogo.setImageResource(R.drawable.ic_launcher_dark);
    holder.mediaLogo.setTag(R.drawable.ic_launcher_dark);
   }else{
    holder.mediaLogo.setImageResource(R.drawable.ic_launcher);
    holder.mediaLogo.setTag(R.drawable.ic_launcher);
   }
   // An empty logo address keeps the default icon set just above.
   if(!m.getMediaLogo().equals("")){
    ImageLoader.getInstance().displayImage(m.getMediaLogo(), holder.mediaLogo, imageOptions);
   }

   /* Text Lines */
   holder.mediaNo.setText(m.getMediaNo());
   holder.mediaName.setText(m.getMediaName());
   holder.description.setText(m.getDescription());
   holder.mediaDate.setText(m.getLastUpdate());
   holder.mediaUrl.setText(m.getMediaUrl());
  } catch (Exception e) {
   // Any failure is printed and swallowed, so a row whose record throws is left only partly
   // filled.
   e.printStackTrace();
  }
 }


 @Override
 public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  final View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
  return new MediaViewHolder(view);
 }


 /**
  * Only the reference is stored and nothing is redrawn; the new favorites show on the next bind or
  * filter pass.
  */
 public void setFavoriteMediaNos(List<String> favoriteMediaNos) {
  this.favoriteMediaNos = favoriteMediaNos;
 }


 /**
  * Nothing is redrawn here; rows show or hide the drag logo and favorite button on their next
  * bind.
  */
 public void setEditing(boolean editing) {
  this.editing = editing;
 }


 @Override
 public long getUniqueItemId(int position) {
  /* The record's own id, which stays with it as it moves; a missing id counts as 0 */
  if(mItemList.get(position).first == null){
   return 0L;
  }
  return mItemList.get(position).first;
 }


 class MediaViewHolder extends DragItemAdapter.ViewHolder {
  ImageView dragLogo;
  ImageView favoriteButton;
  ImageView mediaLogo;
  TextView mediaNo;
  TextView mediaName;
  TextView description;
  TextView mediaDate;
  TextView mediaUrl;
  Context context;
  /**
   * Set in onBindViewHolder; 0 until the holder is first bound.
   */
  int adapterPosition = 0;

  MediaViewHolder(final View itemView) {
   // The drag library uses the handle id and the long-press flag to decide how dragging starts
   // from this row.
   super(itemView, dragHandleId, dragOnLongPress);
   dragLogo = itemView.findViewById(R.id.DragLogo);
   favoriteButton = itemView.findViewById(R.id.FavoriteButton);
   mediaLogo = itemView.findViewById(R.id.MediaLogo);
   mediaNo = itemView.findViewById(R.id.MediaNo);
   mediaName = itemView.findViewById(R.id.MediaName);
   description = itemView.findViewById(R.id.Description);
   mediaDate = itemView.findViewById(R.id.MediaDate);
   mediaUrl = itemView.findViewById(R.id.MediaUrl);
  }

  @Override
  public void onItemClicked(View view) {
   int index = -1;
   // Guards against a stale position after the shown list has shrunk; out of range means no
   // broadcast.
   if(adapterPosition < mediaItems.size()){
    // Maps the shown position to the record's index in the full list using equals, so with equal
    // records the first match wins. For example, after a filter leaves only the full list's
    // records 4 and 7, shown position 1 yields 7.
    index = allMediaItems.indexOf(mediaItems.get(adapterPosition));
   }
   if(index > -1){
    Intent intent = new Intent();
    // The broadcast action is built from the app's package name, so it stays within the app's own
    // naming.
    intent.setAction(context.getPackageName() + ".receiver.MediaList");
    intent.putExtra("onItem", "Clicked");
    intent.putExtra("position", index);
    context.sendBroadcast(intent);
   }
  }

  @Override
  public boolean onItemLongClicked(View view) {
   int index = -1;
   if(adapterPosition < mediaItems.size()){
    index = allMediaItems.indexOf(mediaItems.get(adapterPosition));
   }
   if(index > -1){
    Intent intent = new Intent();
    intent.setAction(context.getPackageName() + ".receiver.MediaList");
    intent.putExtra("onItem", "LongClicked");
    intent.putExtra("position", index);
    context.sendBroadcast(intent);
   }
   // Returning true consumes the long press even when no broadcast was sent.
   return true;
  }
 }


 /**
  * Builds a CategoryFilter only when no filter is cached; otherwise it returns the cached one,
  * whatever its kind.
  */
 public Filter getCategoryFilter() {
  if(filter == null){
   filter = new CategoryFilter();
  }
  return filter;
 }


 private class CategoryFilter extends Filter {
  @Override
  protected FilterResults performFiltering(CharSequence searchText) {
   FilterResults oReturn = new FilterResults();
   int resultCount = 0;
   ArrayList<Pair<Long, String>> tmp = new ArrayList<Pair<Long, String>>();
   List<ConfigRecord> tmpRecords = new ArrayList<ConfigRecord>();
   // A non-empty search narrows the full lists, whatever filter ran before; a null or empty search
   // restores them.
   if(searchText != null && searchText.length() != 0){
    // Only the search is lowercased, so it matches only category entries that are already
    // lowercase.
    CharSequence search = searchText.toString().toLowerCase();
    int i = -1;
    for(ConfigRecord item: allMediaItems){
     i++;
     // Categories are stored as one pipe-separated string; "news|sport" splits into "news" and
     // "sport", and the search must equal one of them exactly.
     String[] categories = item.getCategoryNo().split("\\|");
     if(Arrays.asList(categories).contains(search)){
      // Takes the Pair at the same index as the record, relying on allItems and allMediaItems
      // sharing order.
      tmp.add(allItems.get(i));
      tmpRecords.add(item);
     }
    }
    items = tmp;
    mediaItems = tmpRecords;
    oReturn.values = tmpRecords;
    resultCount = tmpRecords.size();
   }else{
    items = allItems;
    mediaItems = allMediaItems;
    oReturn.values = allMediaItems;
    resultCount = allMediaItems.size();
   }
   oReturn.count = resultCount;
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   // Hands the new shown Pairs to the drag library before the redraw, so getUniqueItemId reads the
   // filtered list.
   setItemList(items);
   notifyDataSetChanged();
   // The empty view appears only when the filter kept no records.
   emptyView.setVisibility(results.count == 0 ? View.VISIBLE : View.GONE);
  }
 }


 /**
  * Returns the cached filter if one exists, so this yields a FavoriteFilter only when none was
  * built before.
  */
 public Filter getFavoriteFilter() {
  if(filter == null){
   filter = new FavoriteFilter();
  }
  return filter;
 }


 private class FavoriteFilter extends Filter {
  @Override
  protected FilterResults performFiltering(CharSequence searchText) {
   FilterResults oReturn = new FilterResults();
   int resultCount = 0;
   ArrayList<Pair<Long, String>> tmp = new ArrayList<Pair<Long, String>>();
   List<ConfigRecord> tmpRecords = new ArrayList<ConfigRecord>();
   // The search text only switches filtering on; its content is ignored and membership in
   // favoriteMediaNos decides.
   if(searchText != null && searchText.length() != 0){
    int i = -1;
    for(ConfigRecord item: allMediaItems){
     i++;
     // Uses whatever favorites list was last passed in, compared by media number.
     if(favoriteMediaNos.contains(item.getMediaNo())){
      tmp.add(allItems.get(i));
      tmpRecords.add(item);
     }
    }
    items = tmp;
    mediaItems = tmpRecords;
    oReturn.values = tmpRecords;
    resultCount = tmpRecords.size();
   }else{
    items = allItems;
    mediaItems = allMediaItems;
    oReturn.values = allMediaItems;
    resultCount = allMediaItems.size();
   }
   oReturn.count = resultCount;
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   setItemList(items);
   notifyDataSetChanged();
   emptyView.setVisibility(results.count == 0 ? View.VISIBLE : View.GONE);
  }
 }


 /**
  * Returns the cached filter if one exists, so this yields a TextFilter only when none was built
  * before.
  */
 public Filter getTextFilter() {
  if(filter == null){
   filter = new TextFilter();
  }
  return filter;
 }


 private class TextFilter extends Filter {
  @Override
  protected FilterResults performFiltering(CharSequence searchText) {
   FilterResults oReturn = new FilterResults();
   int resultCount = 0;
   ArrayList<Pair<Long, String>> tmp = new ArrayList<Pair<Long, String>>();
   List<ConfigRecord> tmpRecords = new ArrayList<ConfigRecord>();
   if(searchText != null && searchText.length() != 0){
    // Lowercased once here; each record field is lowercased before the substring test.
    CharSequence search = searchText.toString().toLowerCase();
    int i = -1;
    for(ConfigRecord item: allMediaItems){
     i++;
     // Case-insensitive substring match on getMediaName, getDescription or getMediaUrl.
     if(item.getMediaName().toLowerCase().contains(search) || item.getDescription().toLowerCase().contains(search) || item.getMediaUrl().toLowerCase().contains(search)){
      tmp.add(allItems.get(i));
      tmpRecords.add(item);
     }
    }
    items = tmp;
    mediaItems = tmpRecords;
    oReturn.values = tmpRecords;
    resultCount = tmpRecords.size();
   }else{
    items = allItems;
    mediaItems = allMediaItems;
    oReturn.values = allMediaItems;
    resultCount = allMediaItems.size();
   }
   oReturn.count = resultCount;
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   setItemList(items);
   notifyDataSetChanged();
   emptyView.setVisibility(results.count == 0 ? View.VISIBLE : View.GONE);
  }
 }


 /**
  * Clearing the cached filter lets the next getter build its own kind. The lists, the drag
  * library's with them, return to their unfiltered state.
  */
 public void resetFilters() {
  // The drag library's list is reset below, but no empty-view update happens here.
  filter = null;
  items = allItems;
  mediaItems = allMediaItems;
  setItemList(items);
 }
}
