/*
 * Background loader that fetches the list of picture maps for a full-size photo view, choosing the
 * source from the flag given to its constructor. Each flag maps to one detail activity whose
 * static instance supplies the list, so that activity's instance must be set before loading runs.
 * The constructor starts loading at once, and the overridden lifecycle methods only call the
 * superclass.
 */
package cn.gardalio.yofangmobile.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.gardalio.yofangmobile.activity.CooperationInfoActivity;
import cn.gardalio.yofangmobile.activity.MyhousingDetailActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectGuesthousesDetailActivity;
import cn.gardalio.yofangmobile.activity.YoufangkeDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigPhotoLoader extends AsyncTaskLoader<List<Map<String, String>>>
{
    /**
     * Flag codes passed to the constructor; each one selects one activity in loadInBackground.
     */
    public static final int PHOTO_BIG_NEWHOUSE = 100;
    public static final int PHOTO_BIG_YEZHU = 101;
    public static final int PHOTO_BIG_YOUFANGKE = 102;
    public static final int PHOTO_BIG_COOPERATION = 103;
    public static final int PHOTO_BIG_MYHOUSING = 104;
    public static final int PHOTO_BIG_OWNERHOUSE = 105;
    
    private List<Map<String, String>> dataResult;

    private boolean dataIsReady;

    private int flag;

    public BigPhotoLoader(Context context, int flag)
    {
        super(context);
        this.flag = flag;
        // dataIsReady is still false while the constructor runs, so a new loader takes the
        // forceLoad branch.
        if (dataIsReady)
        {
            deliverResult(dataResult);
        } else
        {
            forceLoad();
        }
    }

    @Override
    public List<Map<String, String>> loadInBackground()
    {
        // An unknown flag falls to the default case and returns this empty list instead of null.
        // Every other case replaces it with whatever that activity's getter returns.
        List<Map<String, String>> picList = new ArrayList<Map<String, String>>();
        switch (flag)
        {
        case PHOTO_BIG_NEWHOUSE:
            picList = ProjectElectronicDetailNewActivity.instance.getPicList();
            break;
        case PHOTO_BIG_YEZHU:
            picList = ProjectGuesthousesDetailActivity.instance.getImageList();
            break;
        case PHOTO_BIG_YOUFANGKE:
            picList = YoufangkeDetailActivity.instance.getImages();
            break;
        case PHOTO_BIG_COOPERATION:
            picList = CooperationInfoActivity.instance.getImages();
            break;
        case PHOTO_BIG_MYHOUSING:
            picList = MyhousingDetailActivity.instance.getImages();
            break;
        case PHOTO_BIG_OWNERHOUSE:
        	picList = OwnerhouseDetailActivity.instance.getImageList();
        	break;
        default:
            break;
        }
        return picList;
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();
    }

    @Override
    public boolean takeContentChanged()
    {
        return super.takeContentChanged();
    }
}
