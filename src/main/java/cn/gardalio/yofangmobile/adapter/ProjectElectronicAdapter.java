/*
 * Binds a list of Project records to reusable list rows, caching each row's child views in a
 * holder stored as the row's tag. For each row it tags the image view with the first promotional
 * image URL and asks the image loader to fill it. It then formats an average price chosen by the
 * rent/sale type, builds a bracketed district label, and switches the commission, appointment and
 * follow areas on or off. One click handler sends a follow request in the background and, once the
 * user confirms, writes the returned follow count back into the model and refreshes the list
 * through the handler. The other click handler opens appointment editing, or login when the global
 * login flag is false, and cancelTask stops pending image loads in the loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AppointmentEditActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.ScrollAwaysTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 房源列表适配器
 */
public class ProjectElectronicAdapter extends BaseAdapter
{

	private Context context;
	private List<Project> list;
	private AsyncImageLruCacheLoader asyImageLoader;
	private Handler handler;
	private Bitmap defaultBitmap;
	private ViewHolder holder;
	private SharedPreferences sp;
	private int authStatusFlag;
	private CustomBaseDialog dialog;
	private CustomBaseDialog customBaseDialog;
	// 租金类型
	private int rensaleType;
	// 租金均值
	private Double rentPriceAverage;
	// 租金低值
	private Double rentPriceLow;
	// 租金高值
	private Double rentPriceHigh;
	// 售价均值
	private Double salePriceAverage;
	// 售价低值
	private Double salePriceLow;
	// 售价高值
	private Double salePriceHigh;

	/**
	 * The handler and the cache path are passed to the loader obtained from getInstance, so image
	 * results are delivered through the same handler that the follow callback later posts to.
	 */
	public ProjectElectronicAdapter(Context context, List<Project> list,
			Handler handler)
	{
		this.context = context;
		this.list = list;
		this.handler = handler;
		sp = context.getSharedPreferences("yf_userinfo_preferences",
				context.MODE_PRIVATE);
		// Falls back to -1 when no authStatus has been stored yet.
		authStatusFlag = sp.getInt("authStatus", -1);
		this.asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		this.asyImageLoader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(context));
		// Decoded once here so that every row can show the same placeholder while its real image
		// loads.
		this.defaultBitmap = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow list order rather than identifying a
		// project.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null)
		{
			convertView = View.inflate(context,
					R.layout.yf_project_dianshang_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.yf_project_dianshang_item_image);
			holder.tx = (TextView) convertView
					.findViewById(R.id.dianshang_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_price);
			holder.hotArea = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_hotArea);
			holder.commission = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_commission);
			holder.tese = (ScrollAwaysTextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_address);
			holder.appointmentCustomerLl = (LinearLayout) convertView
					.findViewById(R.id.yf_project_appointment_customer_ll);
			holder.takePhone = (LinearLayout) convertView
					.findViewById(R.id.yf_project_takephone_ll);
			holder.wantSellLl = (LinearLayout) convertView
					.findViewById(R.id.yf_project_want_sell_ll);
			holder.guanzhuNumTv = (TextView) convertView
					.findViewById(R.id.yf_guanzhu_num_tv);
			holder.kehuNumTv = (TextView) convertView
					.findViewById(R.id.yf_kehu_num_tv);
			holder.kehuNumLl = (LinearLayout) convertView
					.findViewById(R.id.yf_kehu_num_ll);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The loader reads the URL from the view's tag, so the tag must be reset on every bind;
		// otherwise a recycled row would load the previous item's picture. An empty promotional
		// list gives an empty tag.
		if (list.get(position).getXuanchuan().isEmpty())
		{
			holder.img.setTag("");
		} else
		{
			holder.img.setTag(list.get(position).getXuanchuan().get(0).get("big"));
		}
		
		// This must run after the tag is set above, because loadBitmap takes its URL from that tag
		// and shows defaultBitmap until the image arrives.
		asyImageLoader.loadBitmap(holder.img, defaultBitmap);
		holder.tx.setText(list.get(position).getName());
		// The price fields are overwritten on each bind and hold only the values of the row bound
		// most recently.
		this.rensaleType=list.get(position).getRentSaleType();
		this.rentPriceAverage = list.get(position).getRentPriceAverage();
		this.rentPriceLow = list.get(position).getRentPriceLow();
		this.rentPriceHigh = list.get(position).getRentPriceHigh();
		this.salePriceAverage = list.get(position).getSalePriceAverage();
		this.salePriceLow = list.get(position).getSalePriceLow();
		this.salePriceHigh = list.get(position).getSalePriceHigh();
		// Type 1 shows the rent average, and types 2 and 3 both show the sale average; e.g. a sale
		// average of 12345.8 is cast to 12345 and shown as "12345元/平米". A null average or any
		// other type blanks the text.
		if (this.rensaleType == 1)
		{
			if (this.rentPriceAverage != null)
			{
				holder.price.setText(((int) this.rentPriceAverage
						.doubleValue()) + "元/平米");
			}
			else
			{
				// Blanking the text is needed so that a recycled row does not keep the previous
				// item's price.
				holder.price.setText("");
			}
		}
		else if (this.rensaleType == 2)
		{
			if (this.salePriceAverage != null)
			{
				holder.price.setText(((int) this.salePriceAverage
						.doubleValue()) + "元/平米");
			}
			else
			{
				holder.price.setText("");
			}
		}
		else if (this.rensaleType == 3)
		{
			if (this.salePriceAverage != null)
			{
				holder.price.setText(((int) this.salePriceAverage
						.doubleValue()) + "元/平米");
			}
			else
			{
				holder.price.setText("");
			}
		}
		else
		{
			holder.price.setText("");
		}
		
		// With district "A" and hot area "B" the label is "[A-B]"; with an empty district it is
		// "[-B]"; with both empty it is "[]".
		String districtStr = StringUtils.isEmpty(list.get(position).getDistrict())? "":list.get(position).getDistrict();
		districtStr = districtStr + (StringUtils.isEmpty(list.get(position).getHotarea())? "":"-"+list.get(position).getHotarea());
		holder.hotArea.setText("["+districtStr+"]");
		
		
		String commissionStr = list.get(position).getCommission();
		// StringUtils.isEmpty treats both null and "" as empty, so the commission view is hidden
		// in either case.
		if(!StringUtils.isEmpty(commissionStr)){
			holder.commission.setVisibility(View.VISIBLE);
			holder.commission.setText("佣金:"+commissionStr);
		}else{
			holder.commission.setVisibility(View.GONE);
		}
		
		holder.tese.setText(list.get(position).getIntroduction());
		
		//是否可以报备带看客户的项目
		if (list.get(position).isCanAppointment())
		{
			holder.appointmentCustomerLl.setVisibility(View.VISIBLE);
			holder.kehuNumLl.setVisibility(View.VISIBLE);
			holder.wantSellLl.setVisibility(View.GONE);
		}
		else
		{
			holder.appointmentCustomerLl.setVisibility(View.GONE);
			holder.wantSellLl.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the customer-count area's space in the layout, whereas GONE for the
			// want-sell area removes it entirely.
			holder.kehuNumLl.setVisibility(View.INVISIBLE);
		}
		// Concatenating with "" turns the numeric count into text; setText given a plain int would
		// look it up as a resource id instead.
		holder.guanzhuNumTv.setText(list.get(position).getFoucusNumer()+"");
		holder.kehuNumTv.setText(list.get(position).getCustomerNumber()+"");
		// A new listener is set on every bind so that the final position it captures matches the
		// row's current item.
		holder.wantSellLl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				PromptManager.showProgressDialog(context, "请稍等...");
				// The background step sends the project id and the current user name; the result
				// step reads the error code and follow count that the engine kept.
				new MyHttpTask<Object>(context)
				{
					
					private ProjectEngineImpl projectEngineImpl;

					@Override
					protected Object doInBackground(Object... params)
					{
						projectEngineImpl = new ProjectEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("projectId", list.get(position)
								.getId());
						requestDataMap.put(
								"userId",
								MainApplication.getInstance().getUserName());
						projectEngineImpl.requestWantSell(requestDataMap,
								context);
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result)
					{
						// Code 1 with an unchanged count means the user already followed, while a
						// changed count triggers the thanks dialog; any other code shows the same
						// "already followed" message.
						if (projectEngineImpl.getErrorCode()==1)
						{
							final int focusNumber = projectEngineImpl.getFocusNumber();;
							if(focusNumber==list.get(position).getFoucusNumer()){
								PromptManager.showErrorDialog(context, "该项目您已关注", true);
							}else{
								PromptManager.showErrorDialog(context, "谢谢您的参与！", new ErrorDialog.OnClickConfirmCallBack() {
									@Override
									public void onClickCallBack() {
										// The model is updated before the post, so
										// notifyDataSetChanged rebinds every row from the new
										// count.
										list.get(position).setFoucusNumer(focusNumber);
										handler.post(new Runnable() {
											@Override
											public void run() {
												holder.guanzhuNumTv.setText(list.get(position).getFoucusNumer()+"");
												notifyDataSetChanged();
											}
										});
									}
								}, true);
							}
						}
						else
						{
							PromptManager.showErrorDialog(context, "该项目您已关注", true);
						}
						// The progress dialog opened in onClick is closed here after whichever
						// message was chosen.
						PromptManager.closeProgressDialog();
					}
				}.executeProxy();
			}
			
		});
		
		// The login flag is checked first; canAppointment is checked again before the appointment
		// screen opens.
		holder.appointmentCustomerLl.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//检测是否已登录
				if(GlobalParameters.IS_LOGIN){
					boolean canAppointMent = list.get(position).isCanAppointment();
					if(canAppointMent){
						Intent intent = new Intent(context,AppointmentEditActivity.class);
						intent.putExtra("projectId", list.get(position).getId());
						intent.putExtra("name", list.get(position).getName());
						// The entry flag tells the appointment screen that it was opened from the
						// project list.
						intent.putExtra("enterFlag", AppointmentEditActivity.ENTER_FROM_PROJECTLIST_FLAG);
						context.startActivity(intent);
					}else{
						PromptManager.showToast(context, "此项目不能进行报备");
					}
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Stops pending image loads in the loader; the owner of this adapter calls it.
	 */
	public void cancelTask()
	{
		asyImageLoader.cancelTask();
	}

	/**
	 * Holds one row's child views so that findViewById runs only once for each inflated row.
	 */
	class ViewHolder
	{

		ImageView img;
		TextView tx;
		TextView price;
		TextView hotArea;
		TextView commission;
		ScrollAwaysTextView tese;
		LinearLayout takePhone;
		LinearLayout appointmentCustomerLl;
		LinearLayout kehuNumLl;
		TextView kehuNumTv;
		LinearLayout wantSellLl;
		TextView guanzhuNumTv;
		

	}
}
