/*
 * Shows one animated GIF page. The resource's path becomes both the view's tag and its source, and
 * it is also saved in the arguments so that a page re-created without the resource can rebuild it
 * from "path".
 */
package com.obteria.macyandlarry.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.widget.GifView;
import com.renlavik.eduxin.liaoning.R;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class GifFragment extends Fragment
{
    private View inflate;
    private GifView gif_view;
    private VcomResourse res;
    
    // The pager re-creates a restored page with the no-argument constructor; the path is kept in
    // the arguments for it.
    public GifFragment()
    {
    }
    public GifFragment(VcomResourse res)
    {
       this.res=res;
       Bundle args = new Bundle();
       args.putString("path", res.path);
       setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so layout params from container are not applied to the root.
        inflate = inflater.inflate(R.layout.item_gif, null);
        gif_view = (GifView) inflate.findViewById(R.id.gif_view);
        // Only the one-argument constructor sets res; after re-creation it is rebuilt here, and
        // missing arguments leave the path null.
        if (res == null) {
            res = new VcomResourse();
            res.path = getArguments() == null ? null : getArguments().getString("path");
        }
        gif_view.setTag(res.path);
        gif_view.setResource(res.path);
        LogUtil.i("GifFragment 初始化");
        return inflate;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }
 
}
