/*
 * Phone-contact list whose rows are grouped by first letter, relying on the list already being
 * sorted by letter. The constructor walks the list once and records each new letter with the
 * position where it first appears. getView shows a row's letter header only at those first
 * positions. The SectionIndexer methods use the same two lists to map between letters and
 * positions for fast scrolling.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.PhoneAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录Adapter,列表已按首字母排序,每组首行显示字母
 */
public class AddressListAdapter extends ArrayAdapter<PhoneAddressInfo> implements SectionIndexer {

	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public AddressListAdapter(Context context, List<PhoneAddressInfo> addressList) {
		super(context, R.layout.yf_addresslist_item, addressList);
		// For letters A, A, B this builds sections [A, B] and sectionPositions [0, 2]; an unsorted
		// list would leave the later rows of a repeated letter without a header.
		for (int i = 0; i < addressList.size(); i++) {
			String letter = addressList.get(i).getNameLetter();
			if (!sections.contains(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.yf_addresslist_item, null);
		}
		PhoneAddressInfo addressInfo = getItem(position);
		TextView headerTv = (TextView) convertView.findViewById(R.id.yf_addresslist_header_tv);
		headerTv.setText(addressInfo.getNameLetter());
		// Recycled rows get the header's visibility set on every bind, so a reused header row does
		// not keep showing its letter.
		headerTv.setVisibility(sectionPositions.contains(position) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.yf_addresslist_name_tv)).setText(addressInfo.getName());
		((TextView) convertView.findViewById(R.id.yf_addresslist_phone_tv)).setText(addressInfo.getPhone());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section index beyond the recorded letters makes List.get throw.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sections.indexOf(getItem(position).getNameLetter());
	}
}
