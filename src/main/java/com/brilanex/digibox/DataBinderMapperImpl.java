package com.brilanex.digibox;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.databinding.AssignUserAdapterLayoutBindingImpl;
import com.brilanex.digibox.databinding.AssignedFileAdapterLayoutBindingImpl;
import com.brilanex.digibox.databinding.ChnageLanguageFragementBindingImpl;
import com.brilanex.digibox.databinding.CommentAdapterLayoutBindingImpl;
import com.brilanex.digibox.databinding.DepartmentCreateUpdateFragmentBindingImpl;
import com.brilanex.digibox.databinding.FragmentAccountBindingImpl;
import com.brilanex.digibox.databinding.FragmentAssetsFragementBindingImpl;
import com.brilanex.digibox.databinding.FragmentCreateANewUserBindingImpl;
import com.brilanex.digibox.databinding.FragmentDigispaceRecoveryBindingImpl;
import com.brilanex.digibox.databinding.FragmentFeedBackFragementBindingImpl;
import com.brilanex.digibox.databinding.FragmentFeedBackMessageBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileActivityLogsBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileAssignBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileCommentsBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileDetailsBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileEditBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileEmbedBindingImpl;
import com.brilanex.digibox.databinding.FragmentFileShareBindingImpl;
import com.brilanex.digibox.databinding.FragmentManageAnalyticsBindingImpl;
import com.brilanex.digibox.databinding.FragmentOrganisationBindingImpl;
import com.brilanex.digibox.databinding.FragmentOrganizationDepartmentInfoBindingImpl;
import com.brilanex.digibox.databinding.FragmentOrganizationFragementBindingImpl;
import com.brilanex.digibox.databinding.FragmentOrganizationUsersInforamtionBindingImpl;
import com.brilanex.digibox.databinding.FragmentPasswordRecoveryFragementBindingImpl;
import com.brilanex.digibox.databinding.FragmentResetPasswordFragementBindingImpl;
import com.brilanex.digibox.databinding.ManageTeamDepartmentFragmentBindingImpl;
import com.brilanex.digibox.databinding.ManageTeamFragmentBindingImpl;
import com.brilanex.digibox.databinding.ManageTeamUsersFragmentBindingImpl;
import com.brilanex.digibox.databinding.ShareFileAdapterLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves R.layout ids and root-view tags to binding classes for 29 layouts. Lookups it cannot
 * answer return null or 0 so another mapper can try.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids 1 to 29 are the switch labels in getDataBinder. Each must be unique, above 0 and
   * registered in the static block below, or its case can never be reached.
   */
  private static final int LAYOUT_ASSIGNUSERADAPTERLAYOUT = 1;

  private static final int LAYOUT_ASSIGNEDFILEADAPTERLAYOUT = 2;

  private static final int LAYOUT_CHNAGELANGUAGEFRAGEMENT = 3;

  private static final int LAYOUT_COMMENTADAPTERLAYOUT = 4;

  private static final int LAYOUT_DEPARTMENTCREATEUPDATEFRAGMENT = 5;

  private static final int LAYOUT_FRAGMENTACCOUNT = 6;

  private static final int LAYOUT_FRAGMENTASSETSFRAGEMENT = 7;

  private static final int LAYOUT_FRAGMENTCREATEANEWUSER = 8;

  private static final int LAYOUT_FRAGMENTDIGISPACERECOVERY = 9;

  private static final int LAYOUT_FRAGMENTFEEDBACKFRAGEMENT = 10;

  private static final int LAYOUT_FRAGMENTFEEDBACKMESSAGE = 11;

  private static final int LAYOUT_FRAGMENTFILEACTIVITYLOGS = 12;

  private static final int LAYOUT_FRAGMENTFILEASSIGN = 13;

  private static final int LAYOUT_FRAGMENTFILECOMMENTS = 14;

  private static final int LAYOUT_FRAGMENTFILEDETAILS = 15;

  private static final int LAYOUT_FRAGMENTFILEEDIT = 16;

  private static final int LAYOUT_FRAGMENTFILEEMBED = 17;

  private static final int LAYOUT_FRAGMENTFILESHARE = 18;

  private static final int LAYOUT_FRAGMENTMANAGEANALYTICS = 19;

  private static final int LAYOUT_FRAGMENTORGANISATION = 20;

  private static final int LAYOUT_FRAGMENTORGANIZATIONDEPARTMENTINFO = 21;

  private static final int LAYOUT_FRAGMENTORGANIZATIONFRAGEMENT = 22;

  private static final int LAYOUT_FRAGMENTORGANIZATIONUSERSINFORAMTION = 23;

  private static final int LAYOUT_FRAGMENTPASSWORDRECOVERYFRAGEMENT = 24;

  private static final int LAYOUT_FRAGMENTRESETPASSWORDFRAGEMENT = 25;

  private static final int LAYOUT_MANAGETEAMDEPARTMENTFRAGMENT = 26;

  private static final int LAYOUT_MANAGETEAMFRAGMENT = 27;

  private static final int LAYOUT_MANAGETEAMUSERSFRAGMENT = 28;

  private static final int LAYOUT_SHAREFILEADAPTERLAYOUT = 29;

  /**
   * SparseIntArray.get returns 0 for a missing key, so 0 means "layout not handled here". Every
   * local id must therefore stay above 0, which is why the constants start at 1. The 29 is only a
   * starting capacity, one slot per entry.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(29);

  static {
    // Each R.layout id maps to the constant whose case builds its binding. A layout left out here
    // is treated as unknown and returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assign_user_adapter_layout, LAYOUT_ASSIGNUSERADAPTERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assigned_file_adapter_layout, LAYOUT_ASSIGNEDFILEADAPTERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chnage_language_fragement, LAYOUT_CHNAGELANGUAGEFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_adapter_layout, LAYOUT_COMMENTADAPTERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.department_create_update_fragment, LAYOUT_DEPARTMENTCREATEUPDATEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account, LAYOUT_FRAGMENTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_assets_fragement, LAYOUT_FRAGMENTASSETSFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_a_new_user, LAYOUT_FRAGMENTCREATEANEWUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_digispace_recovery, LAYOUT_FRAGMENTDIGISPACERECOVERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feed_back_fragement, LAYOUT_FRAGMENTFEEDBACKFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feed_back_message, LAYOUT_FRAGMENTFEEDBACKMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_activity_logs, LAYOUT_FRAGMENTFILEACTIVITYLOGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_assign, LAYOUT_FRAGMENTFILEASSIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_comments, LAYOUT_FRAGMENTFILECOMMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_details, LAYOUT_FRAGMENTFILEDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_edit, LAYOUT_FRAGMENTFILEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_embed, LAYOUT_FRAGMENTFILEEMBED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_share, LAYOUT_FRAGMENTFILESHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_manage_analytics, LAYOUT_FRAGMENTMANAGEANALYTICS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_organisation, LAYOUT_FRAGMENTORGANISATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_organization_department_info, LAYOUT_FRAGMENTORGANIZATIONDEPARTMENTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_organization_fragement, LAYOUT_FRAGMENTORGANIZATIONFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_organization_users_inforamtion, LAYOUT_FRAGMENTORGANIZATIONUSERSINFORAMTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_password_recovery_fragement, LAYOUT_FRAGMENTPASSWORDRECOVERYFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_password_fragement, LAYOUT_FRAGMENTRESETPASSWORDFRAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.manage_team_department_fragment, LAYOUT_MANAGETEAMDEPARTMENTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.manage_team_fragment, LAYOUT_MANAGETEAMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.manage_team_users_fragment, LAYOUT_MANAGETEAMUSERSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_file_adapter_layout, LAYOUT_SHAREFILEADAPTERLAYOUT);
  }

  /**
   * Builds the binding for one root view, chosen by layout id and confirmed against the view's
   * tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id this class does not know comes back as 0, skips the switch and ends in the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A binding is only built from a view whose tag names its layout. An untagged view throws
      // before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch. Every value stored in the lookup has a case, and any other
      // value would fall through to null.
      switch(localizedLayoutId) {
        case  LAYOUT_ASSIGNUSERADAPTERLAYOUT: {
          // Only the exact string "layout/<name>_0" is accepted. Any other tag on a known layout,
          // including a different suffix, throws instead of returning null. These strings must
          // match the keys in InnerLayoutIdLookup character for character.
          if ("layout/assign_user_adapter_layout_0".equals(tag)) {
            return new AssignUserAdapterLayoutBindingImpl(component, view);
          }
          // The message carries the received tag so the mismatched view can be traced.
          throw new IllegalArgumentException("The tag for assign_user_adapter_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSIGNEDFILEADAPTERLAYOUT: {
          if ("layout/assigned_file_adapter_layout_0".equals(tag)) {
            return new AssignedFileAdapterLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assigned_file_adapter_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CHNAGELANGUAGEFRAGEMENT: {
          if ("layout/chnage_language_fragement_0".equals(tag)) {
            return new ChnageLanguageFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chnage_language_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTADAPTERLAYOUT: {
          if ("layout/comment_adapter_layout_0".equals(tag)) {
            return new CommentAdapterLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_adapter_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DEPARTMENTCREATEUPDATEFRAGMENT: {
          if ("layout/department_create_update_fragment_0".equals(tag)) {
            return new DepartmentCreateUpdateFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for department_create_update_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNT: {
          if ("layout/fragment_account_0".equals(tag)) {
            return new FragmentAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTASSETSFRAGEMENT: {
          if ("layout/fragment_assets_fragement_0".equals(tag)) {
            return new FragmentAssetsFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_assets_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCREATEANEWUSER: {
          if ("layout/fragment_create_a_new_user_0".equals(tag)) {
            return new FragmentCreateANewUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_a_new_user is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIGISPACERECOVERY: {
          if ("layout/fragment_digispace_recovery_0".equals(tag)) {
            return new FragmentDigispaceRecoveryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_digispace_recovery is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDBACKFRAGEMENT: {
          if ("layout/fragment_feed_back_fragement_0".equals(tag)) {
            return new FragmentFeedBackFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_back_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDBACKMESSAGE: {
          if ("layout/fragment_feed_back_message_0".equals(tag)) {
            return new FragmentFeedBackMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_back_message is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEACTIVITYLOGS: {
          if ("layout/fragment_file_activity_logs_0".equals(tag)) {
            return new FragmentFileActivityLogsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_activity_logs is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEASSIGN: {
          if ("layout/fragment_file_assign_0".equals(tag)) {
            return new FragmentFileAssignBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_assign is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILECOMMENTS: {
          if ("layout/fragment_file_comments_0".equals(tag)) {
            return new FragmentFileCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_comments is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEDETAILS: {
          if ("layout/fragment_file_details_0".equals(tag)) {
            return new FragmentFileDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEEDIT: {
          if ("layout/fragment_file_edit_0".equals(tag)) {
            return new FragmentFileEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEEMBED: {
          if ("layout/fragment_file_embed_0".equals(tag)) {
            return new FragmentFileEmbedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_embed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILESHARE: {
          if ("layout/fragment_file_share_0".equals(tag)) {
            return new FragmentFileShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_share is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMANAGEANALYTICS: {
          if ("layout/fragment_manage_analytics_0".equals(tag)) {
            return new FragmentManageAnalyticsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_manage_analytics is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGANISATION: {
          if ("layout/fragment_organisation_0".equals(tag)) {
            return new FragmentOrganisationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_organisation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGANIZATIONDEPARTMENTINFO: {
          if ("layout/fragment_organization_department_info_0".equals(tag)) {
            return new FragmentOrganizationDepartmentInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_organization_department_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGANIZATIONFRAGEMENT: {
          if ("layout/fragment_organization_fragement_0".equals(tag)) {
            return new FragmentOrganizationFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_organization_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGANIZATIONUSERSINFORAMTION: {
          if ("layout/fragment_organization_users_inforamtion_0".equals(tag)) {
            return new FragmentOrganizationUsersInforamtionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_organization_users_inforamtion is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPASSWORDRECOVERYFRAGEMENT: {
          if ("layout/fragment_password_recovery_fragement_0".equals(tag)) {
            return new FragmentPasswordRecoveryFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_password_recovery_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESETPASSWORDFRAGEMENT: {
          if ("layout/fragment_reset_password_fragement_0".equals(tag)) {
            return new FragmentResetPasswordFragementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reset_password_fragement is invalid. Received: " + tag);
        }
        case  LAYOUT_MANAGETEAMDEPARTMENTFRAGMENT: {
          if ("layout/manage_team_department_fragment_0".equals(tag)) {
            return new ManageTeamDepartmentFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for manage_team_department_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MANAGETEAMFRAGMENT: {
          if ("layout/manage_team_fragment_0".equals(tag)) {
            return new ManageTeamFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for manage_team_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MANAGETEAMUSERSFRAGMENT: {
          if ("layout/manage_team_users_fragment_0".equals(tag)) {
            return new ManageTeamUsersFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for manage_team_users_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SHAREFILEADAPTERLAYOUT: {
          if ("layout/share_file_adapter_layout_0".equals(tag)) {
            return new ShareFileAdapterLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_file_adapter_layout is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller this mapper does not own the layout, so the mapper from
    // collectDependencies may still handle it.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. No case builds a binding here, so a known layout
      // with a tagged first view still returns null.
      final Object tag = views[0].getTag();
      // Same rule as the single-view overload: a known layout whose first view has no tag throws.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same "not found" value the layout lookup uses.
    if (tag == null) {
      return 0;
    }
    // Maps a root tag back to its R.layout id, the reverse of the tag checks in getDataBinder.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all". Any other id yields null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper, so layouts and ids this class answers with null or 0 can be
    // resolved there.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its static block runs only when convertBrIdToString first reads sKeys, per Java
   * class initialization.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Keys must equal the tag strings tested in getDataBinder, and values must be the R.layout ids
   * registered in INTERNAL_LAYOUT_ID_LOOKUP. Adding a layout means updating the constant, both
   * lookups and the switch together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 29 is a starting capacity, not a limit. HashMap rounds it up to 32 buckets with a 0.75 load
     * factor, so the 25th put resizes the table to 64.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(29);

    static {
      sKeys.put("layout/assign_user_adapter_layout_0", R.layout.assign_user_adapter_layout);
      sKeys.put("layout/assigned_file_adapter_layout_0", R.layout.assigned_file_adapter_layout);
      sKeys.put("layout/chnage_language_fragement_0", R.layout.chnage_language_fragement);
      sKeys.put("layout/comment_adapter_layout_0", R.layout.comment_adapter_layout);
      sKeys.put("layout/department_create_update_fragment_0", R.layout.department_create_update_fragment);
      sKeys.put("layout/fragment_account_0", R.layout.fragment_account);
      sKeys.put("layout/fragment_assets_fragement_0", R.layout.fragment_assets_fragement);
      sKeys.put("layout/fragment_create_a_new_user_0", R.layout.fragment_create_a_new_user);
      sKeys.put("layout/fragment_digispace_recovery_0", R.layout.fragment_digispace_recovery);
      sKeys.put("layout/fragment_feed_back_fragement_0", R.layout.fragment_feed_back_fragement);
      sKeys.put("layout/fragment_feed_back_message_0", R.layout.fragment_feed_back_message);
      sKeys.put("layout/fragment_file_activity_logs_0", R.layout.fragment_file_activity_logs);
      sKeys.put("layout/fragment_file_assign_0", R.layout.fragment_file_assign);
      sKeys.put("layout/fragment_file_comments_0", R.layout.fragment_file_comments);
      sKeys.put("layout/fragment_file_details_0", R.layout.fragment_file_details);
      sKeys.put("layout/fragment_file_edit_0", R.layout.fragment_file_edit);
      sKeys.put("layout/fragment_file_embed_0", R.layout.fragment_file_embed);
      sKeys.put("layout/fragment_file_share_0", R.layout.fragment_file_share);
      sKeys.put("layout/fragment_manage_analytics_0", R.layout.fragment_manage_analytics);
      sKeys.put("layout/fragment_organisation_0", R.layout.fragment_organisation);
      sKeys.put("layout/fragment_organization_department_info_0", R.layout.fragment_organization_department_info);
      sKeys.put("layout/fragment_organization_fragement_0", R.layout.fragment_organization_fragement);
      sKeys.put("layout/fragment_organization_users_inforamtion_0", R.layout.fragment_organization_users_inforamtion);
      sKeys.put("layout/fragment_password_recovery_fragement_0", R.layout.fragment_password_recovery_fragement);
      sKeys.put("layout/fragment_reset_password_fragement_0", R.layout.fragment_reset_password_fragement);
      sKeys.put("layout/manage_team_department_fragment_0", R.layout.manage_team_department_fragment);
      sKeys.put("layout/manage_team_fragment_0", R.layout.manage_team_fragment);
      sKeys.put("layout/manage_team_users_fragment_0", R.layout.manage_team_users_fragment);
      sKeys.put("layout/share_file_adapter_layout_0", R.layout.share_file_adapter_layout);
    }
  }
}
