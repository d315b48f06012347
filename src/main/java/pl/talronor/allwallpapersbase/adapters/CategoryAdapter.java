/*
 * Binds Category entities to list rows of a segmented list whose base adapter is given a header
 * layout and a category row layout. loadContentControlls builds a holder for a row view and gives
 * its image view the adapter's single FileManager and display options. fillContentRow then writes
 * each category's title and thumbnail URL into that holder. The thumbnail URL is the base API URL
 * plus the category thumb template, with "[ITEMID]" replaced by the category id. Every image view
 * that receives a URL is recorded in a set.
 */
package pl.talronor.allwallpapersbase.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.controls.OwnImageView;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.managers.FileManager;
import pl.obsavo.support.imageloader.DisplayImageOptions;
import pl.obsavo.support.imageloader.ImageLoader;
import pl.obsavo.support.imageloader.displayers.RoundFadeInBitmapDisplayer;

public class CategoryAdapter extends BaseSegmentListAdapter<Category, CategoryAdapter.CategoryContainer> {
	
	/**
	 * A HashSet, so a recycled image view that is filled again is held only once.
	 */
	private Set<OwnImageView> views = new HashSet<OwnImageView>();
	private String baseImageUrl;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private FileManager fileManager;

	public CategoryAdapter(Context context, ImageLoader loader) {
		super(context, R.layout.row_header_layout, R.layout.row_category_layout);
		this.loader = loader;
		baseImageUrl = StaticValues.baseApiURL;
		// The template still holds the "[ITEMID]" tag here; it is replaced for each row in
		// fillContentRow.
		baseImageUrl = baseImageUrl + StaticValues.categoryThumb;
		fileManager = new FileManager(context);
		// One FileManager, pointed at the category subdirectory, is shared by every row's image
		// view.
		fileManager.setSubDirectory(StaticValues.categoryDirectory);
		// A single options object, naming R.drawable.empty_photo and a RoundFadeInBitmapDisplayer,
		// is reused for all rows.
		options = new DisplayImageOptions(200, 0, R.drawable.empty_photo, 0, true, true, 100, new RoundFadeInBitmapDisplayer(500,3));
	}

	@Override
	protected CategoryContainer loadContentControlls(View convertView) {
		CategoryContainer holder = new CategoryContainer();
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.iv_category = (OwnImageView) convertView.findViewById(R.id.ownImageView);
		holder.iv_category.setFileManager(fileManager);
		holder.iv_category.setDisplayOptions(options);
		holder.iv_category.setConfigureControl(false, false, false, false, true);
		return holder;
	}

	@Override
	protected void fillContentRow(View convertView, Category object, CategoryContainer controlContainer, int position) {
		// A null category leaves the row's controls exactly as they were.
		if (object != null){
			String text = object.getName();
            // For example, name "Nature" with itemsCount "42" shows "Nature 42"; a null or empty
            // count shows the name alone.
            if (!TextUtils.isEmpty(object.itemsCount))
                text = text + " " + object.itemsCount;
            controlContainer.tv_title.setText(text);
			// For example, id 7 replaces every "[ITEMID]" in the template with "7".
			String url = replaceSpecialTags(baseImageUrl, String.valueOf(object.getId()));
			controlContainer.iv_category.setImageUrl(url);
			views.add(controlContainer.iv_category);
		}
	}
	
	private String replaceSpecialTags(String url, String itemId){
		url = url.replace("[ITEMID]", itemId);
		return url;
	}

	@Override
	public void releaseImages() {
	}
	
	/**
	 * Holder that loadContentControlls creates for each row view; this adapter never sets its
	 * bitmap field.
	 */
	class CategoryContainer {
		public TextView tv_title;
		public OwnImageView iv_category;
		public Bitmap bitmap;
	}
}
