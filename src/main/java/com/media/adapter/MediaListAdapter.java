/*
 * Backs a plain list view with media records, binding every record field to its own view in a
 * recycled row. One list holds every record and the other holds what is shown; each of three
 * filters builds its result from the full list, and publishResults copies that result into the
 * shown list and redraws. Only one filter is cached at a time, and the getters return it whatever
 * its kind until resetFilters clears it. Logos are loaded asynchronously through a memory-only
 * image cache.
 */
package com.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.liveblob.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Media List Adapter */
public class MediaListAdapter extends BaseAdapter {


 private LayoutInflater inflater;
 private DisplayImageOptions imageOptions;
 private List<ConfigRecord> items;
 private List<ConfigRecord> allItems;
 /**
  * Media numbers treated as favorites; compared with each record's getMediaNo by FavoriteFilter.
  */
 private List<String> favoriteMediaNos = new ArrayList<String>();
 /**
  * Single cached filter shared by the three getters.
  */
 private Filter filter;

 /**
  * Both lists start as the same reference passed in; filtering replaces the shown list and leaves
  * the full list alone.
  */
 public MediaListAdapter(Activity activity, List<ConfigRecord> items) {
  DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
  // The launcher icon stands in while a logo loads, when a load fails and as a stub.
  displayImageOptionsBuilder.showImageOnFail(R.drawable.ic_launcher);
  displayImageOptionsBuilder.showStubImage(R.drawable.ic_launcher);
  displayImageOptionsBuilder.showImageOnLoading(R.drawable.ic_launcher);
  displayImageOptionsBuilder.cacheInMemory(true);
  displayImageOptionsBuilder.cacheOnDisc(false);
  displayImageOptionsBuilder.considerExifParams(false);
  imageOptions = displayImageOptionsBuilder.build();

  // The inflater is taken from the activity once and reused for every new row.
  inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  this.items = items;
  this.allItems = items;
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
   // A non-empty search narrows allItems, whatever filter ran before; a null or empty search
   // restores allItems.
   if(searchText != null && searchText.length() != 0){
    List<ConfigRecord> tmp = new ArrayList<ConfigRecord>();
    // Unlike the drag adapter, the search is not lowercased, so the category match is exact and
    // case-sensitive.
    String search = searchText.toString();
    for(ConfigRecord item: allItems){
     String[] categories = item.getCategoryNo().split("\\|");
     // The pipe-separated categories must contain the search as a whole entry; "news|sport"
     // matches "sport" but not "spo".
     if(Arrays.asList(categories).contains(search)){
      tmp.add(item);
     }
    }
    resultCount = tmp.size();
    oReturn.values = tmp;
   }else{
    resultCount = allItems.size();
    oReturn.values = allItems;
   }
   oReturn.count = resultCount;
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   // The result is copied item by item, so even an unfiltered result leaves items as a new list
   // rather than allItems itself.
   List<ConfigRecord> filteredItems = new ArrayList<ConfigRecord>();
   if(null != results.values && results.values instanceof List<?>){
    for(Object o: (List<?>) results.values){
     if(o instanceof ConfigRecord) filteredItems.add((ConfigRecord) o);
    }
   }
   // getCount and getView read this list, so the redraw below shows the filtered rows.
   items = filteredItems;
   notifyDataSetChanged();
  }
 }


 /**
  * Only the reference is stored; nothing is redrawn until a favorite filter runs or the list is
  * redrawn.
  */
 public void setFavoriteMediaNos(List<String> favoriteMediaNos) {
  this.favoriteMediaNos = favoriteMediaNos;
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
   // The search text only switches filtering on; its content is ignored and membership in
   // favoriteMediaNos decides.
   if(searchText != null && searchText.length() != 0){
    List<ConfigRecord> tmp = new ArrayList<ConfigRecord>();
    for(ConfigRecord item : allItems){
     // Matching is by media number against the last favorites list passed in.
     if(favoriteMediaNos.contains(item.getMediaNo())){
      tmp.add(item);
     }
    }
    oReturn.values = tmp;
    oReturn.count = tmp.size();
   }else{
    oReturn.values = allItems;
    oReturn.count = allItems.size();
   }
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   List<ConfigRecord> filteredItems = new ArrayList<ConfigRecord>();
   if(null != results.values && results.values instanceof List<?>){
    for(Object o : (List<?>) results.values){
     if(o instanceof ConfigRecord) filteredItems.add((ConfigRecord) o);
    }
   }
   items = filteredItems;
   notifyDataSetChanged();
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
   if(searchText != null && searchText.length() != 0){
    List<ConfigRecord> tmp = new ArrayList<ConfigRecord>();
    // Lowercased once; each record's name and description are lowercased before the substring
    // test.
    String search = searchText.toString().toLowerCase();

    for(ConfigRecord item : allItems){
     // Case-insensitive substring match on getMediaName or getDescription only.
     if(item.getMediaName().toLowerCase().contains(search) || item.getDescription().toLowerCase().contains(search)){
      tmp.add(item);
     }
    }
    oReturn.values = tmp;
    oReturn.count = tmp.size();
   }else{
    oReturn.values = allItems;
    oReturn.count = allItems.size();
   }
   return oReturn;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   List<ConfigRecord> filteredItems = new ArrayList<ConfigRecord>();
   if(null != results.values && results.values instanceof List<?>){
    for(Object o : (List<?>) results.values){
     if(o instanceof ConfigRecord) filteredItems.add((ConfigRecord) o);
    }
   }
   items = filteredItems;
   notifyDataSetChanged();
  }
 }


 public void resetFilters() {
  // Clearing the cached filter lets the next getter build its own kind. The list is restored and
  // the view told at once, as a list view demands when the count changes.
  filter = null;
  items = allItems;
  notifyDataSetChanged();
 }


 @Override
 public int getCount() {
  return items.size();
 }


 @Override
 public ConfigRecord getItem(int index) {
  return items.get(index);
 }


 @Override
 public long getItemId(int index) {
  // The row position serves as the id, so ids follow position rather than the record.
  return index;
 }


 @Override
 public View getView(int index, View convertView, ViewGroup parent) {
  RowHolder holder;
  // A new row is inflated and its views are looked up once; recycled rows reuse the holder stored
  // in the tag.
  if(convertView == null){
   convertView = inflater.inflate(R.layout.menumedialistlistviewrow, parent, false);
   holder = new RowHolder();
   holder.mediaNo = convertView.findViewById(R.id.MediaNo);
   holder.mediaName = convertView.findViewById(R.id.MediaName);
   holder.categoryNo = convertView.findViewById(R.id.CategoryNo);
   holder.categoryName = convertView.findViewById(R.id.CategoryName);
   holder.description = convertView.findViewById(R.id.Description);
   holder.mediaLogo = convertView.findViewById(R.id.MediaLogo);
   holder.mediaUrl = convertView.findViewById(R.id.MediaUrl);
   holder.mediaType = convertView.findViewById(R.id.MediaType);
   holder.playerType = convertView.findViewById(R.id.PlayerType);
   holder.playerControl = convertView.findViewById(R.id.PlayerControl);
   holder.openType = convertView.findViewById(R.id.OpenType);
   holder.patternText = convertView.findViewById(R.id.PatternText);
   holder.staticText = convertView.findViewById(R.id.StaticText);
   holder.linkIndex = convertView.findViewById(R.id.LinkIndex);
   holder.headers = convertView.findViewById(R.id.Headers);
   holder.userAgent = convertView.findViewById(R.id.UserAgent);
   holder.lastUpdate = convertView.findViewById(R.id.LastUpdate);
   convertView.setTag(holder);
  }else{
   holder = (RowHolder) convertView.getTag();
  }
  // Reads the shown list, so the index must be below getCount for the list in use at this moment.
  ConfigRecord m = items.get(index);
  // A null record leaves the recycled row showing its previous content.
  if(null != m){
   holder.mediaNo.setText(m.getMediaNo());
   holder.mediaName.setText(m.getMediaName());
   holder.categoryNo.setText(m.getCategoryNo());
   holder.categoryName.setText(m.getCategoryName());
   holder.description.setText(m.getDescription());
   // Without a logo address the launcher icon is set explicitly and a pending load cancelled,
   // since a recycled row may still hold or later get another record's image.
   if(!m.getMediaLogo().equals("")){
    ImageLoader.getInstance().displayImage(m.getMediaLogo(), holder.mediaLogo, imageOptions);
   }else{
    ImageLoader.getInstance().cancelDisplayTask(holder.mediaLogo);
    holder.mediaLogo.setImageResource(R.drawable.ic_launcher);
   }
   holder.mediaUrl.setText(m.getMediaUrl());
   holder.mediaType.setText(m.getMediaType());
   holder.playerType.setText(m.getPlayerType());
   holder.playerControl.setText(m.getPlayerControl());
   holder.openType.setText(m.getOpenType());
   holder.patternText.setText(m.getPatternText());
   holder.staticText.setText(m.getStaticText());
   holder.linkIndex.setText(m.getLinkIndex());
   holder.headers.setText(m.getHeaders());
   holder.userAgent.setText(m.getUserAgent());
   holder.lastUpdate.setText(m.getLastUpdate());
  }
  return convertView;
 }


 /**
  * Caches a row's view lookups; it is static, so it holds no reference to the adapter.
  */
 private static class RowHolder {
  TextView mediaNo;
  TextView mediaName;
  TextView categoryNo;
  TextView categoryName;
  TextView description;
  ImageView mediaLogo;
  TextView mediaUrl;
  TextView mediaType;
  TextView playerType;
  TextView playerControl;
  TextView openType;
  TextView patternText;
  TextView staticText;
  TextView linkIndex;
  TextView headers;
  TextView userAgent;
  TextView lastUpdate;
 }
}
