/*
 * A vertical LinearLayout that lays out product buttons from a list, each inflated from the layout
 * id given to the constructor. Callers add products with addProduct, then call
 * constructProductsView to turn the list into rows. With an odd count, the first product takes a
 * full-width row of its own and the rest follow two per row. Each button keeps its product id as
 * its view tag and reports it to the click listener, and each title view is mapped by product id
 * so setProductTitleText can change it later.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellebex.net.R;
import com.ellebex.net.utils.UtilityFunctions;

import java.util.ArrayList;

public class ProductCustomViewAdapter extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private OnProductButtonClickListener clickListener;
	private ArrayList<ProductData> productDataList;
	private SparseArray<AutofitTextView> textViewSet = null;
	/**
	 * Set only by the two-argument constructor; this is the layout inflated for every product
	 * button.
	 */
	private int sellLayoutId;

	public class ProductData {
		public int productId;
		public int image;
		public String title;
		public int selector;

		public ProductData(int image, String title, int productId, int selector) {
			this.productId = productId;
			this.image = image;
			this.title = title;
			this.selector = selector;
		}
	}

	public static interface OnProductButtonClickListener {
		void onProductClick(int productId);
	}
	
	@SuppressWarnings("deprecation")
	public ProductCustomViewAdapter(Context context, int sellLayout) {
		super(context);
		inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		productDataList = new ArrayList<ProductCustomViewAdapter.ProductData>();
		sellLayoutId = sellLayout;
		textViewSet = new SparseArray<AutofitTextView>();
	}

	/**
	 * This constructor sets up the list, inflater and map for a view built from XML.
	 */
	public ProductCustomViewAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);		
		inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		productDataList = new ArrayList<ProductCustomViewAdapter.ProductData>();
		textViewSet = new SparseArray<AutofitTextView>();
	}

	public void addProduct(int image, String title, int productId, int selector){
		ProductData data = new ProductData(image, title, productId, selector);
		productDataList.add(data);
	}
	@SuppressWarnings("deprecation")
	public void constructProductsView() {
		if(!productDataList.isEmpty()){
			int startPoint = 0;

			if(productDataList.size() % 2 > 0){
				ProductData prdct = productDataList.get(startPoint);
				View product = createProductButtonView(prdct);
				LinearLayout container = new LinearLayout(context);		
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				layoutParams.setMargins(UtilityFunctions.pxFromDp(context, 5), 
						UtilityFunctions.pxFromDp(context, 5), 
						UtilityFunctions.pxFromDp(context, 5), 
						UtilityFunctions.pxFromDp(context, 5));

				container.addView(product, layoutParams);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				addView(container, layoutParams1);

				startPoint = 1;
			}

			// With one product, the single row above has already used it, so no pairs remain.
			if(productDataList.size() > 1){
				// Starting past the odd one out leaves an even number of items, so get(i+1) stays
				// in range at every step of two.
				for (int i = startPoint; i < productDataList.size(); i = i+2) {	

					LinearLayout container = new LinearLayout(context);
					container.setOrientation(LinearLayout.HORIZONTAL);

					// Both buttons share these params, and weight 1 on each splits the row width
					// evenly between them.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);

					layoutParams.setMargins(UtilityFunctions.pxFromDp(context, 5), 
							UtilityFunctions.pxFromDp(context, 5), 
							UtilityFunctions.pxFromDp(context, 5), 
							UtilityFunctions.pxFromDp(context, 5));

					ProductData prdct = productDataList.get(i);
					View product1 = createProductButtonView(prdct);
					container.addView(product1, layoutParams);

					prdct = productDataList.get(i+1);
					View product2 = createProductButtonView(prdct);
					container.addView(product2, layoutParams);

					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					addView(container, layoutParams1);
				}
			}



		}
	}
	private View createProductButtonView(ProductData product){
		View productView = inflater.inflate(sellLayoutId, null);
		ImageView image = (ImageView) productView.findViewById(R.id.imageIconView1);
		AutofitTextView title = (AutofitTextView) productView.findViewById(R.id.gridTextView);
		LinearLayout gridSellButton = (LinearLayout) productView.findViewById(R.id.productGridSellButton);

		gridSellButton.setBackgroundResource(product.selector);
		image.setImageResource(product.image);
		// A repeated product id replaces the earlier title view, so setProductTitleText updates
		// only the last one built.
		textViewSet.put(product.productId, title);
		gridSellButton.setTag(product.productId);
		gridSellButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					// The tag set above holds the product id as an Integer, so this cast and
					// unboxing match it.
					clickListener.onProductClick((Integer) v.getTag());
				}

			}
		});

		return productView;
	}

	public void setProductTitleText(int productId, String text){
		// Ids with no built view, such as before constructProductsView runs, are ignored.
		if(textViewSet.get(productId) != null){
			textViewSet.get(productId).setText(text);
		}		
	}

	public void setOnProductButtonClickListener(OnProductButtonClickListener clickListener){
		this.clickListener = clickListener;
	}

	public int getProductsCount(){
		return productDataList.size();
	}
	
	public ProductData getProductsFromIndex(int index){
		return productDataList.get(index);
	}
}
