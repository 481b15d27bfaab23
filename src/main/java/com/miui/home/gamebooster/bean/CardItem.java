/*
 * Wraps one banner card bean as a list model and hands layout choice and view binding to the
 * CardUpdate that BannerPresenter resolves from the bean and its type. The adapter asks for the
 * layout id, then calls bindView, which reaches the card's root view through the GlobalCardVH tag
 * and lets the presenter fill it with the bean and the optional theme.
 */
package com.miui.home.gamebooster.bean;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.BaseAdapter;

import com.miui.home.gamebooster.adapter.BaseModel;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.presenter.BannerPresenter;
import com.miui.home.gamebooster.presenter.CardTheme;

@Keep
public class CardItem extends BaseModel {

    public BannerCardBean bean;



    public CardTheme styleProvider;


    public CardItem(BannerCardBean bean){
        this.bean = bean;
    }

    @Override
    public int getLayoutId() {
        return getCardUpdate().getLayoutId();
    }

    @Override
    public void bindView(int position, View itemView, Context context, BaseAdapter adapter) {
        super.bindView(position, itemView, context, adapter);

        // Nothing card-specific is bound unless the view's tag is a GlobalCardVH with a non-null
        // root view.
        if(itemView!=null&&itemView.getTag() instanceof GlobalCardVH){
            View rootView= ((GlobalCardVH) itemView.getTag()).rootView;
            if(rootView!=null){
                getCardUpdate().bindCard(context,rootView,bean.setIndex(position),styleProvider);

            }
        }
    }





    /**
     * Looks the presenter up again on every call, so the layout id and the binding both follow the
     * bean's current type.
     */
    public CardUpdate getCardUpdate(){

        return BannerPresenter.getPresenter(bean,bean.type);
    }


    public void setStyleProvider(CardTheme cardTheme) {
        this.styleProvider = cardTheme;
    }
}
