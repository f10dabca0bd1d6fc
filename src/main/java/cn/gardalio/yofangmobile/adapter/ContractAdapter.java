/*
 * Binds a list of Compact contract records to rows that show a title, a category label, a
 * description and a download link. getView reuses the ViewHolder of each recycled row and fills it
 * from the item at that position. It also attaches a click handler that fetches the contract from
 * the server's compact download endpoint inside a MyHttpTask. The response body goes through the
 * FileUtils given to the constructor into a contract/ folder, as a .doc file named from the title.
 * A PromptManager progress dialog stays up until the task's onPostExecute closes it.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.server.model.Compact;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ContractAdapter extends BaseAdapter {

    private Context context;
    private List<Compact> list;
    private ViewHolder holder;
    Compact compact = new Compact();
    /**
     * Comes from the caller and receives every downloaded file, so it must be usable by the time a
     * download link is clicked.
     */
    private FileUtils fileUtils;

    public ContractAdapter(Context context, List<Compact> list, Handler handler,
            FileUtils fileUtils) {
        super();
        this.context = context;
        this.list = list;
        this.fileUtils = fileUtils;
    }

    @Override
    public int getCount() {
        // The adapter reads the caller's list directly, so the caller must call
        // notifyDataSetChanged after changing it.
        return list.size();
    }

    @Override
    public Compact getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        // A new row is inflated only when the ListView has none to recycle, and its holder is
        // stored as the row's tag so later binds can skip the title lookup.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.yf_contract_documents_item,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.yf_contract_documents_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // This local shadows the compact field, and the click listener below captures it, so each
        // row's download uses that row's contract.
        Compact compact = getItem(position);
        // A blank or null title is replaced with a fixed placeholder so the row never shows empty.
        holder.title.setText(StringUtils.isBlank(list.get(position).getTitle()) ? "暂无标题" : list.get(
                position).getTitle());

        // The type, content and download views are looked up again on every bind rather than
        // cached once at inflation.
        holder.type = (TextView)convertView.findViewById(R.id.yf_contract_documents_item_type);

        // String.valueOf turns the type into text such as "2", so it is compared as a string
        // below; a null type becomes "null" and falls through to the last label.
        String type = StringUtils.isBlank(new StringBuilder(String.valueOf(compact.getType())).toString()) ? "暂无数据"
                : new StringBuilder(String.valueOf(list.get(position).getType())).toString();

        // Codes 1, 2 and 3 each get their own category label, and any other value gets the
        // catch-all label; for example a type of 3 yields "3" and the third label.
        if (StringUtils.equals("1", type))
        {

            holder.type.setText("商业类");
        }
        else if (StringUtils.equals("2", type))
        {
            holder.type.setText("住宅类");
        }
        else if (StringUtils.equals("3", type))
        {
            holder.type.setText("小区类");
        }
        else
        {
            holder.type.setText("其他类");
        }
        holder.content = (TextView)convertView.findViewById(R.id.yf_contract_documents_item_content);
        // A blank description is replaced with the same no-data placeholder used for the type.
        holder.content.setText(StringUtils.isBlank(list.get(position).getDescription()) ? "暂无数据"
                : list.get(position).getDescription());
        holder.download = (TextView)convertView.findViewById(R.id.yf_contract_document_item_download);
        // The listener is replaced on every bind, so a recycled row always downloads the contract
        // it currently shows.
        holder.download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the UI thread before the task starts, and only onPostExecute
                // closes it.
                PromptManager.showProgressDialog(context, "请稍后...");

                new MyHttpTask<Object>(context) {

                    @Override
                    protected Object doInBackground(Object... params) {

                        // A fresh client is created for each click and torn down in the finally
                        // block, so no connections are shared between downloads.
                        DefaultHttpClient httpClient = new DefaultHttpClient();

                        // HttpGet(url地址)
                        HttpGet httpGet = new HttpGet(
                                context.getString(R.string.host_name) + "/back/compact/download?compactId=" + compact.getId());

                        // 执行get,包装成httpResponse
                        try {
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            InputStream is = httpResponse.getEntity().getContent();
                            // The stream is handed to FileUtils unread, so the whole transfer
                            // happens inside this background call.
                            fileUtils.write2SDFromInput("contract/", toFileName(compact.getTitle()) + ".doc", is);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            // Failures return the exception. onPostExecute closes the dialog
                            // either way and tells the user when the download failed.
                            return e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return e;
                        } finally {
                            // Runs after success and after either catch has returned its
                            // exception, so the connection manager is always released.
                            httpClient.getConnectionManager().shutdown();
                        }

                        // Null tells onPostExecute that the download finished without an
                        // exception, so no toast is shown.
                        return null;

                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        if (result instanceof Exception) {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                }.executeProxy();
            }
        });
        return convertView;
    }

    /**
     * String.valueOf turns a null title into "null", and both slash kinds become underscores so
     * the title cannot add directory levels; for example "A/B\C" becomes "A_B_C".
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    class ViewHolder
    {
        TextView content;
        TextView title;
        TextView type;
        TextView download;
    }

}
