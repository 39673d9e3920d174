/*
 * Resolves a binding layout id plus the root view's tag to the matching generated binding class,
 * and maps tags back to layout ids and BR ids back to names. getDataBinder switches on the layout
 * id and then compares the tag, while getLayoutId is the reverse lookup. Each tag string listed in
 * one must therefore also be listed in the other, under the same layout id, or the two lookups
 * disagree.
 */
package android.databinding;

import android.view.View;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.databinding.FragmentDashBoardBinding;
import com.quatalin.nemoviewrelease.databinding.FragmentDetailLoggerBindingImpl;
import com.quatalin.nemoviewrelease.databinding.FragmentDetailLoggerBindingLandImpl;
import com.quatalin.nemoviewrelease.databinding.FragmentListeNemosCloudBinding;
import com.quatalin.nemoviewrelease.databinding.FragmentLoggerDetailPagerBinding;
import com.quatalin.nemoviewrelease.databinding.HeaderListeNemosBinding;
import com.quatalin.nemoviewrelease.databinding.ItemlistStatsBinding;
import com.quatalin.nemoviewrelease.databinding.ListItemLastcampaignDetailsBinding;

/**
 * Maps the app's binding layouts to their binding classes. DataBindingUtil creates this class by
 * name; the root view's tag ("layout/<name>_0" or "layout-land/<name>_0") picks the variant.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    // The names of BR's ids, by id.
    private static final String[] BR_NAMES = {"_all", "campStatData1", "campStatData2", "loggerData", "nemoData", "pagerData", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is the only thing that tells the portrait and landscape variants of one layout
        // id apart, so an untagged view cannot be bound at all.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // A known layout id whose tag matches none of its variants breaks out of the switch to the
        // IllegalArgumentException below. An unknown layout id returns null instead.
        switch (layoutId) {
            case R.layout.fragment_dash_board:
                if ("layout/fragment_dash_board_0".equals(tag)) return new FragmentDashBoardBinding(component, view);
                break;
            case R.layout.fragment_detail_logger:
                if ("layout/fragment_detail_logger_0".equals(tag)) return new FragmentDetailLoggerBindingImpl(component, view);
                // Both tags share R.layout.fragment_detail_logger. For example, a view inflated
                // from the landscape resource carries "layout-land/fragment_detail_logger_0" and
                // gets the land implementation.
                if ("layout-land/fragment_detail_logger_0".equals(tag)) return new FragmentDetailLoggerBindingLandImpl(component, view);
                break;
            case R.layout.fragment_liste_nemos_cloud:
                if ("layout/fragment_liste_nemos_cloud_0".equals(tag)) return new FragmentListeNemosCloudBinding(component, view);
                break;
            case R.layout.fragment_logger_detail_pager:
                if ("layout/fragment_logger_detail_pager_0".equals(tag)) return new FragmentLoggerDetailPagerBinding(component, view);
                break;
            case R.layout.header_liste_nemos:
                if ("layout/header_liste_nemos_0".equals(tag)) return new HeaderListeNemosBinding(component, view);
                break;
            case R.layout.itemlist_stats:
                if ("layout/itemlist_stats_0".equals(tag)) return new ItemlistStatsBinding(component, view);
                break;
            case R.layout.list_item_lastcampaign_details:
                if ("layout/list_item_lastcampaign_details_0".equals(tag)) return new ListItemLastcampaignDetailsBinding(component, view);
                break;
            default:
                return null;
        }
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout with several root views is mapped here, so a request for a view array always
        // yields null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 stands for "no match" here, both for a null tag and, in the default branch, for an
        // unknown one.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_dash_board_0": return R.layout.fragment_dash_board;
            case "layout/fragment_detail_logger_0":
            case "layout-land/fragment_detail_logger_0": return R.layout.fragment_detail_logger;
            case "layout/fragment_liste_nemos_cloud_0": return R.layout.fragment_liste_nemos_cloud;
            case "layout/fragment_logger_detail_pager_0": return R.layout.fragment_logger_detail_pager;
            case "layout/header_liste_nemos_0": return R.layout.header_liste_nemos;
            case "layout/itemlist_stats_0": return R.layout.itemlist_stats;
            case "layout/list_item_lastcampaign_details_0": return R.layout.list_item_lastcampaign_details;
            default: return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // The lookup is bounds-checked. With 7 names, id 6 gives "viewModel", while -1 or 7 give
        // null rather than an exception.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
