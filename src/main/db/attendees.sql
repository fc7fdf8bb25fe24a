-- The attendee-list database of the sample event, handed out by the stand-in server (stubs/stubserver) at
-- v1/attendee-list/get-updates; the app attaches it as "attendees". The build also puts it in
-- assets/databases, which the Loader copies beside the event database and otherwise leaves alone.
-- info's 'version' and PRAGMA user_version carry the same number: the server reads the latter from the
-- file's header. Attendee serials are the user ids of the server's users (stubs/stubserver/users.json).
PRAGMA user_version = 1;

CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info VALUES ('version', '1');

CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, subtitle TEXT, email TEXT, picture_url TEXT, picture_big_url TEXT,
  active INTEGER DEFAULT 1, messaging INTEGER DEFAULT 1, sort_order TEXT, attendee_top_filter_ref TEXT, details_display_type TEXT DEFAULT 'a',
  original_serial TEXT);
INSERT INTO attendee (serial, first_name, last_name, subtitle, email, sort_order, original_serial) VALUES
  (1001, 'Jo', 'Smith', 'Product Manager, Acme Gadgets', 'jo@example.com', 'Smith Jo', 'at1001'),
  (1002, 'Sam', 'Lee', 'Buyer, Harbour Retail', 'sam@example.com', 'Lee Sam', 'at1002'),
  (1003, 'Kim', 'Novak', 'Press, Tech Weekly', 'kim@example.com', 'Novak Kim', 'at1003');

ALTER TABLE attendee ADD COLUMN search TEXT;
-- Whether the attendee takes direct messages and e-mails from others (AttendeeMessagingApi).
ALTER TABLE attendee ADD COLUMN allow_instant TEXT DEFAULT '1';
ALTER TABLE attendee ADD COLUMN allow_email TEXT DEFAULT '1';

CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT, active INTEGER DEFAULT 1, sort_order INTEGER);
INSERT INTO attendee_category VALUES (1, 'Industry', NULL, 1, 1), (2, 'Press', NULL, 1, 2);
CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);
INSERT INTO attendee_category_links VALUES (1001, 1), (1002, 1), (1003, 2);
CREATE TABLE attendee_top_filter (uid TEXT PRIMARY KEY, name TEXT);
CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT);
INSERT INTO permission VALUES (1, 'messaging');
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
INSERT INTO attendee_permission_links VALUES (1001, 1), (1002, 1), (1003, 1);
CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT);
INSERT INTO tag VALUES (1, 'audio'), (2, 'robotics'), (3, 'displays');
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER, key TEXT, value TEXT, title TEXT, subtitle TEXT,
  link TEXT, picture_url TEXT, sort_order INTEGER);
