-- The event database of the sample event (event code "ces", R.string.event_code): the schema that the app's
-- queries read, plus a small event. The build turns this file into assets/databases/ces.sqlite (first run);
-- the stand-in server (stubs/stubserver) hands out the same file. Times are UTC, "YYYY-MM-DD HH:MM:SS".
-- db_version in info and PRAGMA user_version carry the same number: the server reads the latter from the
-- file's header.
PRAGMA user_version = 1;

CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER, name TEXT, key TEXT, value TEXT, nav TEXT, time_start TEXT, time_stop TEXT, tz TEXT);
INSERT INTO info VALUES (1, 1, 'Sample Show 2027', 'version', '1', '/schedule', '2027-01-12 08:00:00', '2027-01-14 18:00:00', 'UTC');

CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT);
INSERT INTO settings_kv VALUES ('API_url_prefix_secure', 'http://127.0.0.1:8080/', NULL);
INSERT INTO settings_kv VALUES ('API_url_dev_prefix_secure', 'http://127.0.0.1:8080/', NULL);
INSERT INTO settings_kv VALUES ('API_live_url_prefix_secure', 'http://127.0.0.1:8080/', NULL);
INSERT INTO settings_kv VALUES ('API_base_url', 'http://127.0.0.1:8080/images/', NULL);
INSERT INTO settings_kv VALUES ('CONFIG_surveys_base_url', 'http://127.0.0.1:8080/', NULL);
INSERT INTO settings_kv VALUES ('CONFIG_sponsorship_service_base_url', 'http://127.0.0.1:8080/', NULL);
INSERT INTO settings_kv VALUES ('API_okta_base_url', 'http://127.0.0.1:8080/oauth2/ces', NULL);
INSERT INTO settings_kv VALUES ('CONFIG_has_favorite_sync', '1', '1');
INSERT INTO settings_kv VALUES ('CONFIG_has_note_sync', '1', '1');
INSERT INTO settings_kv VALUES ('CONFIG_has_feedback_sync', '1', '1');
INSERT INTO settings_kv VALUES ('CONFIG_has_live_authenticate', '1', '1');
-- the safety tab's emergency-call row dials the show's security desk (ZensaRixConfig)
INSERT INTO settings_kv VALUES ('CONFIG_zensarix_emergency_call_deeplink', '/zensarix_emergency_call?number=7025550100', NULL);
INSERT INTO settings_kv VALUES ('event_name', 'Sample Show 2027', NULL);
-- About's "Send feedback": the mail's recipient and subject.
INSERT INTO settings_kv VALUES ('INFO_feedback_email', 'feedback@sample-show.example', NULL);
INSERT INTO settings_kv VALUES ('INFO_feedback_subject', 'Sample Show 2027 app feedback', NULL);
-- Sessions are linked to their speakers in event_event_type_links: rows open the session's own details.
INSERT INTO settings_kv VALUES ('CONFIG_force_detail_event_view', '1', '1');
INSERT INTO settings_kv VALUES ('CONFIG_enable_favorites_navbar_export_all', '1', '1');
INSERT INTO settings_kv VALUES ('CONFIG_create_account_fields', '[{"type": "email", "key": "email", "hint_text": "E-mail", "required": true}, {"type": "password", "key": "password", "hint_text": "Password", "confirm_key": "password", "min_length": 6, "required": true}]', NULL);
INSERT INTO settings_kv VALUES ('SEMANTICS_detail_event_email_msg_subject', 'Sample Show 2027: {:name:}', NULL);
INSERT INTO settings_kv VALUES ('SEMANTICS_detail_event_email_msg_body', 'I will be at {:name:} at Sample Show 2027.', NULL);
-- A session's Facebook share row (its title) and what it shares (the link is written without its scheme).
INSERT INTO settings_kv VALUES ('SEMANTICS_detail_event_share_facebook_title', 'Share on Facebook', NULL);
INSERT INTO settings_kv VALUES ('SEMANTICS_detail_event_facebook_msg_title', '{:name:}', NULL);
INSERT INTO settings_kv VALUES ('SEMANTICS_detail_event_facebook_msg_link', 'sample-show.example/programme', NULL);

CREATE TABLE info_auth (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT);

CREATE TABLE theme (name TEXT, type TEXT, value TEXT, resolution TEXT, os TEXT, requirement TEXT);
INSERT INTO theme VALUES ('primary', 'color', '#1565C0', NULL, 'all', 'pre-main');
INSERT INTO theme VALUES ('primary_dark', 'color', '#0D47A1', NULL, 'all', 'pre-main');
INSERT INTO theme VALUES ('accent', 'color', '#FF8F00', NULL, 'all', 'pre-main');
INSERT INTO theme VALUES ('menudrawer_pid_textColor', 'color', '#FFD54F', NULL, 'all', 'pre-main');

CREATE TABLE resources (serial INTEGER PRIMARY KEY, name TEXT, type TEXT, value TEXT, url TEXT);

CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, uid TEXT, name TEXT, color TEXT, picture_url TEXT, picture_thumb_url TEXT, sort_order INTEGER);

CREATE TABLE venue (serial INTEGER PRIMARY KEY, name TEXT, name_index TEXT, subtitle TEXT, description TEXT, address_street TEXT,
  gps_lat REAL, gps_long REAL, min_zoom REAL, max_zoom REAL, picture_url TEXT, picture_big_url TEXT, parent_ref INTEGER,
  venue_main_ref INTEGER, venue_category_ref INTEGER, original_serial TEXT, details_display_type TEXT, sort_order INTEGER,
  top_filter_ref INTEGER, access_restriction TEXT, access_effect TEXT, discover_size INTEGER DEFAULT -1, discover_sort_order INTEGER);
INSERT INTO venue (serial, name, name_index, subtitle, address_street, gps_lat, gps_long, venue_main_ref, venue_category_ref, original_serial, details_display_type, sort_order) VALUES
  (1, 'Convention Centre', 'C', 'Main building', '1 Harbour Road', 36.131, -115.152, NULL, 1, 'v1', 'v', 1),
  (2, 'Hall A', 'H', 'Ground floor', '1 Harbour Road', 36.1312, -115.1518, 1, 1, 'v2', 'v', 2),
  (3, 'Room 101', 'R', 'First floor', '1 Harbour Road', 36.1308, -115.1522, 1, 2, 'v3', 'v', 3),
  (4, 'Garden Stage', 'G', 'Outdoors', '3 Harbour Road', 36.1301, -115.1531, NULL, 2, 'v4', 'v', 4);

CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, left_image_url TEXT, sort_order INTEGER, top_filter_ref INTEGER);
INSERT INTO venue_category VALUES (1, 'Halls', NULL, NULL, NULL, 1, NULL), (2, 'Meeting rooms', NULL, NULL, NULL, 2, NULL);
CREATE TABLE venue_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
INSERT INTO venue_category_closure VALUES (1, 1, 0), (2, 2, 0);
CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER);
INSERT INTO venue_venue_category_links VALUES (1, 1), (2, 1), (3, 2), (4, 2);
CREATE TABLE venue_related_venue_links (venue INTEGER, related_venue INTEGER, sort_order INTEGER);

CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, gps_lat REAL, gps_long REAL, zoom_level REAL, min_zoom REAL,
  max_zoom REAL, tiles_url TEXT, ocean_map INTEGER DEFAULT 0, show_main_map INTEGER DEFAULT 1, is_deep_map INTEGER DEFAULT 0,
  deep_map_centre_id TEXT, meridian_map_id TEXT, sort_order INTEGER);
INSERT INTO map_region (serial, name, subtitle, gps_lat, gps_long, zoom_level, min_zoom, max_zoom, show_main_map, sort_order) VALUES
  (1, 'Campus', 'Outdoor map', 36.131, -115.152, 16, 14, 19, 1, 1);
-- the indoor map: its package comes from the map vendor's download service (the stand-in server's maps/)
INSERT INTO map_region (serial, name, subtitle, tiles_url, is_deep_map, show_main_map, sort_order) VALUES
  (2, 'Convention Centre indoor', 'Indoor map', 'http://127.0.0.1:8080/maps?customer_name=galnevel&project_name=ces-halls&live=true', 1, 1, 2);
CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER);
INSERT INTO venue_map_region_links VALUES (1, 1), (2, 1), (3, 1), (4, 1), (1, 2), (2, 2), (3, 2);

-- Speakers and exhibitors are event types ("index" entries); sessions are events.
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, name TEXT, name_first TEXT, name_last TEXT, name_index TEXT, subtitle TEXT, description TEXT,
  picture_url TEXT, picture_big_url TEXT, top_right_image_url TEXT, display_style TEXT, details_display_type TEXT, favoritable INTEGER DEFAULT 1,
  venue_ref INTEGER, top_filter_ref INTEGER, original_serial TEXT, sort_order INTEGER, access_restriction TEXT, access_effect TEXT,
  discover_size INTEGER DEFAULT -1, discover_sort_order INTEGER);
INSERT INTO event_type (serial, name, name_first, name_last, name_index, subtitle, description, details_display_type, venue_ref, original_serial, sort_order) VALUES
  (1, 'Ada Byron', 'Ada', 'Byron', 'B', 'Chief Engineer, Analytical Ltd', 'Talks about computing engines.', 'et', NULL, 'sp1', 1),
  (2, 'Grace Murray', 'Grace', 'Murray', 'M', 'Compiler Lead, Harbour Systems', 'Writes compilers and debuggers.', 'et', NULL, 'sp2', 2),
  (3, 'Alan Turner', 'Alan', 'Turner', 'T', 'Researcher, Bletch Labs', 'Works on machine reasoning.', 'et', NULL, 'sp3', 3),
  (4, 'Northwind Audio', NULL, NULL, 'N', 'Booth A-12', 'Speakers and headphones.', 'et', 2, 'ex1', 4),
  (5, 'Bluefin Robotics', NULL, NULL, 'B', 'Booth A-20', 'Home and warehouse robots.', 'et', 2, 'ex2', 5),
  (6, 'Cedar Displays', NULL, NULL, 'C', 'Booth R-3', 'Flexible screens.', 'et', 3, 'ex3', 6);
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, background_color TEXT, sort_order INTEGER, top_filter_ref INTEGER);
INSERT INTO event_type_category VALUES (1, 'Speakers', NULL, NULL, '#6A1B9A', 1, NULL), (2, 'Exhibitors', NULL, NULL, '#2E7D32', 2, NULL);
CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
INSERT INTO event_type_category_closure VALUES (1, 1, 0), (2, 2, 0);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER, group_name TEXT);
INSERT INTO event_type_event_type_category_links VALUES (1, 1, 'Speakers'), (2, 1, 'Speakers'), (3, 1, 'Speakers'), (4, 2, 'Exhibitors'), (5, 2, 'Exhibitors'), (6, 2, 'Exhibitors');
CREATE TABLE event_type_event_type_links (event_type_parent INTEGER, event_type_child INTEGER);

CREATE TABLE event (serial INTEGER PRIMARY KEY, name TEXT, name_index TEXT, subtitle TEXT, description TEXT, time_start TEXT, time_stop TEXT, time_display TEXT,
  event_type INTEGER, venue INTEGER, picture_url TEXT, picture_big_url TEXT, top_right_image_url TEXT, left_image_url TEXT, top_filter_ref INTEGER,
  show_whatson INTEGER DEFAULT 1, favoritable INTEGER DEFAULT 1, registration_requirement INTEGER DEFAULT 0, is_tba INTEGER DEFAULT 0,
  group_event TEXT, original_serial TEXT, details_display_type TEXT, display_style TEXT, tickets_url TEXT, website_link TEXT, price TEXT, sort_order INTEGER,
  access_restriction TEXT, access_effect TEXT, discover_size INTEGER DEFAULT -1, discover_sort_order INTEGER);
INSERT INTO event (serial, name, name_index, subtitle, description, time_start, time_stop, venue, original_serial, details_display_type, sort_order) VALUES
  (1, 'Opening Keynote', 'O', 'Welcome to the show', 'The year ahead in consumer technology.', '2027-01-12 09:00:00', '2027-01-12 10:00:00', 2, 's1', 'e', 1),
  (2, 'Engines of Computing', 'E', 'Talk', 'From gears to chips.', '2027-01-12 10:30:00', '2027-01-12 11:15:00', 3, 's2', 'e', 2),
  (3, 'Audio Showcase', 'A', 'Demo', 'Listening tests on the show floor.', '2027-01-12 14:00:00', '2027-01-12 15:00:00', 2, 's3', 'e', 3),
  (4, 'Compilers for Everyone', 'C', 'Workshop', 'Bring a laptop.', '2027-01-13 09:30:00', '2027-01-13 11:00:00', 3, 's4', 'e', 4),
  (5, 'Robots at Home', 'R', 'Panel', 'Which chores will machines take over?', '2027-01-13 13:00:00', '2027-01-13 14:00:00', 4, 's5', 'e', 5),
  (6, 'Evening Reception', 'E', 'Social', 'Drinks in the garden.', '2027-01-13 18:00:00', '2027-01-13 20:00:00', 4, 's6', 'e', 6),
  (7, 'Thinking Machines', 'T', 'Talk', 'Reasoning, learning and limits.', '2027-01-14 10:00:00', '2027-01-14 11:00:00', 3, 's7', 'e', 7),
  (8, 'Closing Panel', 'C', 'Panel', 'What we saw this week.', '2027-01-14 16:00:00', '2027-01-14 17:00:00', 2, 's8', 'e', 8);
-- The reception is for attendees who may see the attendee list (access restrictions, Allowed).
UPDATE event SET access_restriction = 'attendee.list', access_effect = 'visible' WHERE serial = 6;
-- Search keywords beside the names (Search matches both).
ALTER TABLE event ADD COLUMN search TEXT;
ALTER TABLE event_type ADD COLUMN search TEXT;
ALTER TABLE venue ADD COLUMN search TEXT;
UPDATE event SET search = 'robotics automation' WHERE serial = 5;
-- A race beside the robots panel, for overlap warnings.
INSERT INTO event (serial, name, name_index, subtitle, time_start, time_stop, venue, original_serial, details_display_type, sort_order)
  VALUES (9, 'Drone Racing', 'D', 'Demo', '2027-01-13 13:30:00', '2027-01-13 14:30:00', 4, 's9', 'e', 9);
CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref INTEGER);
INSERT INTO event_event_type_links VALUES (1, 1, NULL), (1, 2, NULL), (2, 1, NULL), (3, 4, NULL), (4, 2, NULL), (5, 5, NULL), (5, 3, NULL), (7, 3, NULL), (8, 1, NULL), (8, 3, NULL);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, left_image_url TEXT, background_color TEXT,
  show_in_filters INTEGER DEFAULT 1, show_in_list INTEGER DEFAULT 1, sort_order INTEGER, top_filter_ref INTEGER);
INSERT INTO event_category VALUES (1, 'Keynotes', NULL, NULL, NULL, '#C62828', 1, 1, 1, NULL), (2, 'Talks', NULL, NULL, NULL, '#1565C0', 1, 1, 2, NULL),
  (3, 'Workshops', NULL, NULL, NULL, '#2E7D32', 1, 1, 3, NULL), (4, 'Social', NULL, NULL, NULL, '#FF8F00', 1, 1, 4, NULL);
CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
INSERT INTO event_category_closure VALUES (1, 1, 0), (2, 2, 0), (3, 3, 0), (4, 4, 0);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
INSERT INTO event_event_category_links VALUES (1, 1, NULL), (2, 2, NULL), (3, 3, NULL), (4, 3, NULL), (5, 2, NULL), (6, 4, NULL), (7, 2, NULL), (8, 1, NULL);
CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER);
CREATE TABLE event_top_filter_links (event INTEGER, top_filter INTEGER);
CREATE TABLE event_category_top_filter_links (event_category INTEGER, top_filter INTEGER);

CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, style TEXT, header_title TEXT, data_extension_key TEXT, options TEXT,
  access_restriction TEXT, editable INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, tabs_ref_uid INTEGER, sort_order INTEGER);
-- styles as DetailsDisplay.EStyle names them; a description is the data extension of its key
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, sort_order) VALUES
  (1, 'e', 'header', NULL, NULL, 1), (2, 'e', 'description_show_more', 'About', 'description', 2), (4, 'e', 'action_address', 'Location', NULL, 4),
  (5, 'et', 'header', NULL, NULL, 1), (6, 'et', 'description_show_more', 'About', 'description', 2), (7, 'et', 'schedule', 'Sessions', NULL, 3),
  (8, 'v', 'header', NULL, NULL, 1), (9, 'a', 'header', NULL, NULL, 1);
-- The surveys row on a session's page (the surveys part's details handler "survey"), shown when a survey links to it.
INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (90, 'e', 'survey', NULL, 5);
-- A session's share section: one row, to Facebook.
INSERT INTO details_display (serial, type, style, header_title, options, sort_order) VALUES (91, 'e', 'share', 'Share', '{"share": ["share_facebook"]}', 6);
-- A session's notes.
INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (92, 'e', 'notes', 'Notes', 7);
-- A session's feedback form: the question set that the session's data extension "feedback" names.
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, sort_order) VALUES (93, 'e', 'feedback', 'Feedback', 'feedback', 8);
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER, key TEXT, value TEXT, title TEXT, subtitle TEXT,
  link TEXT, picture_url TEXT, sort_order INTEGER);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order) VALUES
  (1, 'et', 4, 'website', 'https://northwind-audio.example/', 'Website', 1), (2, 'et', 5, 'website', 'https://bluefin-robotics.example/', 'Website', 1),
  (3, 'e', 1, 'description', 'The year ahead in consumer technology.', 'About', 1), (4, 'et', 1, 'description', 'Talks about computing engines.', 'About', 1),
  (5, 'e', 2, 'feedback', '1', 'Feedback', 1);

CREATE TABLE action_sections (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE action_links (serial INTEGER PRIMARY KEY, title TEXT, action_type TEXT, action_value TEXT, picture_url_android TEXT, picture_size TEXT,
  parent_ref TEXT, page TEXT, action_sections_ref INTEGER, access_restriction TEXT, access_effect TEXT, sort_order INTEGER,
  navigation_page_ref TEXT, platform TEXT, tablet TEXT, landscape TEXT);
-- Home tiles (/action_links, parent 0): no section, every page.
INSERT INTO action_links (serial, title, action_type, action_value, parent_ref, sort_order) VALUES
  (1, 'About the show', 'aboutus', '', '0', 1),
  (2, 'Contact the organisers', 'email', '{"email": "info@sample-show.example", "subject": "Sample Show 2027", "body": ""}', '0', 2),
  (3, 'Rate this app', 'rate_this_app', '', '0', 3), (4, 'Messages', 'uainbox', '', '0', 4);
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT, link_url TEXT, time_start TEXT, time_stop TEXT, gps_lat REAL,
  gps_long REAL, picture_url TEXT, ad_type TEXT);
CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT, sort_order INTEGER);
CREATE TABLE discover_links (serial INTEGER PRIMARY KEY, serial_ref INTEGER, type TEXT, size INTEGER, group_id INTEGER, background_url TEXT, sort_order INTEGER);
-- The discover tile wall (/discover): a session, a speaker and a venue.
INSERT INTO discover_links VALUES (1, 1, 'e', 1, NULL, NULL, 1), (2, 1, 'et', 1, NULL, NULL, 2), (3, 2, 'v', 2, NULL, NULL, 3);
CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title TEXT, logo_url TEXT, visit_url TEXT);
CREATE TABLE sponsor_event_links (sponsor INTEGER, event INTEGER);
CREATE TABLE sponsor_event_type_links (sponsor INTEGER, event INTEGER, event_type INTEGER);

CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, desc TEXT, action_text TEXT, action_url TEXT, action_skip TEXT, picture_url TEXT,
  bg_url TEXT, page TEXT, platform TEXT, mandatory INTEGER DEFAULT 0, time_start TEXT, time_stop TEXT, sort_order INTEGER);
CREATE TABLE page (serial INTEGER PRIMARY KEY, name TEXT, content TEXT);
INSERT INTO page VALUES (1, 'About the show', '<h1>Sample Show 2027</h1><p>Three days of talks, workshops and exhibits.</p>');
CREATE TABLE page_image (serial INTEGER PRIMARY KEY, page_serial INTEGER, image TEXT);

-- Session feedback (the surveys kept in the event database): a set of questions per session type.
CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, title TEXT, type TEXT, options TEXT, hint TEXT, required INTEGER DEFAULT 0, parent INTEGER);
INSERT INTO feedback_question VALUES (1, 'How would you rate this session?', 'number', '5', NULL, 1, NULL),
  (2, 'Would you recommend it to a colleague?', 'yesno', NULL, NULL, 0, NULL), (3, 'Any comments?', 'description', NULL, 'Your comments', 0, NULL);
CREATE TABLE feedback_set (serial INTEGER PRIMARY KEY, set_id INTEGER, feedback_question_ref INTEGER, sort_order INTEGER);
INSERT INTO feedback_set VALUES (1, 1, 1, 1), (2, 1, 2, 2), (3, 1, 3, 3);

-- The drawer menu (NavigationTable, NavigationSectionTable, NavigationRoleTable).
CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, name TEXT, device TEXT, sort_order INTEGER, pinned INTEGER DEFAULT 0);
-- the show's section is listed under its header; the user's own section is pinned below the list
INSERT INTO navigation_section VALUES (1, 'Sample Show 2027', 'all', 1, 0), (2, 'My show', 'all', 2, 1);
CREATE TABLE navigation (serial INTEGER PRIMARY KEY, navigation_section_ref INTEGER, icon TEXT, title TEXT, link_url TEXT, options TEXT, device TEXT, sort_order INTEGER);
INSERT INTO navigation VALUES
  (1, 1, 'schedule', 'Schedule', '/schedule', '', 'all', 1),
  (2, 1, 'speakers', 'Speakers', '/indexes?category=1', '', 'all', 2),
  (3, 1, 'exhibitors', 'Exhibitors', '/indexes?category=2', '', 'all', 3),
  (4, 1, 'venues', 'Venues', '/venues', '', 'all', 4),
  (5, 1, 'map', 'Map', '/map', '', 'android', 5),
  (6, 1, 'about', 'About', '/html?page=1', '', 'all', 6),
  (12, 1, 'safety', 'Safety', '/zensarix', '', 'all', 7),
  (7, 2, 'favorites', 'My Favourites', '/favorites', '', 'all', 1),
  (8, 2, 'notes', 'My Notes', '/notes', '', 'all', 2),
  (9, 2, 'surveys', 'Surveys', '/surveys', '', 'all', 3),
  (10, 2, 'attendees', 'Attendees', '/attendees', '', 'all', 4),
  (11, 2, 'settings', 'Settings', '/settings', '', 'all', 5);
-- Tags of attendees (TagLinks).
CREATE TABLE attendee_tag_links (attendee TEXT, tag TEXT);
-- Jo (attendee 1001, attendees.sql) tagged audio and robotics.
INSERT INTO attendee_tag_links VALUES ('1001', '1'), ('1001', '2');
CREATE TABLE navigation_roles (id INTEGER PRIMARY KEY, navigation_id INTEGER, role_id INTEGER);

-- Launcher shortcuts (ApplicationShortcutDAO).
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT, link_url TEXT, sort_order INTEGER);
INSERT INTO application_shortcut VALUES (1, 'Venues', 'Halls and rooms', NULL, 'ces:///venues', 1);

-- Screen settings by app path (ScreenHelper).
CREATE TABLE screen (path TEXT PRIMARY KEY, title TEXT, analytics TEXT, analytics_enabled INTEGER DEFAULT 0, unique_params TEXT, uri_params TEXT, tabs TEXT);
INSERT INTO screen (path, title) VALUES ('/schedule', 'Schedule'), ('/indexes', 'Directory'), ('/venues', 'Venues'), ('/map', 'Map'),
  ('/favorites', 'My Favourites'), ('/notes', 'My Notes'), ('/surveys', 'Surveys'), ('/attendees', 'Attendees'), ('/settings', 'Settings');

-- Beacons (BeaconDAO, BeaconActionDAO, BeaconLinkDAO): none placed at the sample event.
CREATE TABLE beacon_device (serial TEXT PRIMARY KEY, major INTEGER, minor INTEGER, label TEXT, original_serial TEXT);
CREATE TABLE beacon_action (serial TEXT PRIMARY KEY, message TEXT, deep_link_url TEXT, trigger_time_start TEXT, trigger_time_stop TEXT,
  on_departure INTEGER, on_arrival INTEGER, linger_seconds INTEGER, fallback_deep_link_url TEXT, fallback_message TEXT, background_mode INTEGER,
  in_range INTEGER, track_footfall INTEGER, trigger_frequency INTEGER DEFAULT 0, trigger_min_rssi INTEGER, trigger_max_rssi INTEGER, description TEXT);
CREATE TABLE beacon_device_beacon_action_links (beacon_action TEXT, beacon_device TEXT);

-- The assistant (DatabaseBotStore).
CREATE TABLE bot (id INTEGER PRIMARY KEY, name TEXT, avatar TEXT);
INSERT INTO bot VALUES (1, 'Show Assistant', NULL);
CREATE TABLE bot_source (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO bot_source VALUES (1, 'eventbase');
CREATE TABLE bot_bot_source (id INTEGER PRIMARY KEY, bot_id INTEGER, bot_source_id INTEGER);
INSERT INTO bot_bot_source VALUES (1, 1, 1);
CREATE TABLE bot_intent_action (id INTEGER PRIMARY KEY, intent TEXT, uri TEXT);
INSERT INTO bot_intent_action VALUES (1, 'show_schedule', '/schedule');
CREATE TABLE bot_bot_intent_action (id INTEGER PRIMARY KEY, bot_id INTEGER, bot_intent_action_id INTEGER);
INSERT INTO bot_bot_intent_action VALUES (1, 1, 1);
CREATE TABLE bot_introduction_message (id INTEGER PRIMARY KEY, text TEXT);
INSERT INTO bot_introduction_message VALUES (1, 'Hi! Ask me about sessions, speakers or exhibitors.');
CREATE TABLE bot_bot_introduction_message (id INTEGER PRIMARY KEY, bot_id INTEGER, bot_introduction_message_id INTEGER, sort_order INTEGER);
INSERT INTO bot_bot_introduction_message VALUES (1, 1, 1, 1);
CREATE TABLE bot_suggestion_message (id INTEGER PRIMARY KEY, message TEXT);
INSERT INTO bot_suggestion_message VALUES (1, 'What is on today?'), (2, 'Who is speaking about robots?');
CREATE TABLE bot_bot_suggestion_message (id INTEGER PRIMARY KEY, bot_id INTEGER, bot_suggestion_message_id INTEGER, sort_order INTEGER);
INSERT INTO bot_bot_suggestion_message VALUES (1, 1, 1, 1), (2, 1, 2, 2);
