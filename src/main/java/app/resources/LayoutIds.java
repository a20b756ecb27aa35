/*
 * Declares named int constants of two kinds: some are fixed in the declaration and inlined by the
 * compiler into every class that reads them, and others are blank finals assigned in the closing
 * static block. Values rise with declaration order, starting at 2131492864.
 */
package app.resources;

public final class LayoutIds {

   /**
    * Blank final holding 2131492864, the smallest value here; it is set only in the static block,
    * so code that reads it forces this class to be initialized first.
    */
   public static final int abc_action_bar_title_item;

   /**
    * Compile-time constant of 2131492865, one above abc_action_bar_title_item, which the static
    * block assigns.
    */
   public static final int abc_action_bar_up_container = 2131492865;

   public static final int abc_action_menu_item_layout;

   public static final int abc_action_menu_layout;

   public static final int abc_action_mode_bar = 2131492868;

   public static final int abc_action_mode_close_item_material;

   public static final int abc_activity_chooser_view = 2131492870;

   public static final int abc_activity_chooser_view_list_item = 2131492871;

   public static final int abc_alert_dialog_button_bar_material = 2131492872;

   public static final int abc_alert_dialog_material = 2131492873;

   public static final int abc_alert_dialog_title_material = 2131492874;

   public static final int abc_cascading_menu_item_layout;

   public static final int abc_dialog_title_material;

   public static final int abc_expanded_menu_layout;

   public static final int abc_list_menu_item_checkbox;

   public static final int abc_list_menu_item_icon;

   public static final int abc_list_menu_item_layout;

   public static final int abc_list_menu_item_radio;

   public static final int abc_popup_menu_header_item_layout;

   public static final int abc_popup_menu_item_layout;

   public static final int abc_screen_content_include = 2131492884;

   public static final int abc_screen_simple;

   public static final int abc_screen_simple_overlay_action_mode;

   public static final int abc_screen_toolbar;

   public static final int abc_search_dropdown_item_icons_2line;

   public static final int abc_search_view;

   public static final int abc_select_dialog_material = 2131492890;

   public static final int abc_tooltip;

   /**
    * Sits apart from the run ending at abc_tooltip (2131492891): its value 2131492916 is 25
    * higher, and the entries after it start at 2131493036.
    */
   public static final int custom_dialog = 2131492916;

   public static final int notification_action = 2131493036;

   public static final int notification_action_tombstone = 2131493037;

   public static final int notification_template_custom_big = 2131493044;

   public static final int notification_template_icon_group = 2131493045;

   public static final int notification_template_part_chronometer = 2131493049;

   public static final int notification_template_part_time = 2131493050;

   public static final int select_dialog_item_material = 2131493052;

   public static final int select_dialog_multichoice_material = 2131493053;

   public static final int select_dialog_singlechoice_material = 2131493054;

   /**
    * The last and largest value, 2131493057, is a blank final, so it lacks the switch-label and
    * inlining behaviour of the inline constants just above it.
    */
   public static final int support_simple_spinner_dropdown_item;

   static {
      // Each blank final above receives its single required assignment here; dropping one of these
      // lines makes the class fail to compile, since a static final field must be definitely
      // assigned by the end of static initialization.
      abc_action_bar_title_item = 2131492864;
      abc_action_menu_item_layout = 2131492866;
      abc_action_menu_layout = 2131492867;
      abc_action_mode_close_item_material = 2131492869;
      abc_cascading_menu_item_layout = 2131492875;
      abc_dialog_title_material = 2131492876;
      abc_expanded_menu_layout = 2131492877;
      abc_list_menu_item_checkbox = 2131492878;
      abc_list_menu_item_icon = 2131492879;
      abc_list_menu_item_layout = 2131492880;
      abc_list_menu_item_radio = 2131492881;
      abc_popup_menu_header_item_layout = 2131492882;
      abc_popup_menu_item_layout = 2131492883;
      abc_screen_simple = 2131492885;
      abc_screen_simple_overlay_action_mode = 2131492886;
      abc_screen_toolbar = 2131492887;
      abc_search_dropdown_item_icons_2line = 2131492888;
      abc_search_view = 2131492889;
      abc_tooltip = 2131492891;
      support_simple_spinner_dropdown_item = 2131493057;
   }
}
