-- Sample gitabase content (schema of GitaDatabase), used by the server stand-in and the tests.
-- @LANG@ is replaced by the language of the database built from it (eng, rus).
CREATE TABLE books (_id INTEGER PRIMARY KEY, type TEXT, title TEXT, author TEXT, levels NUMERIC, web_abbrev TEXT,
  compare_code TEXT, issue TEXT, hasSanskrit NUMERIC, text_size NUMERIC, purport_size NUMERIC, isSongBook NUMERIC,
  hasColorStructure NUMERIC, isSimple NUMERIC, sort NUMERIC, "desc" TEXT);
CREATE TABLE songs (book_id NUMERIC, song NUMERIC, songname TEXT, sort NUMERIC, colorBackgnd TEXT, text_size NUMERIC,
  purport_size NUMERIC, hasSanskrit NUMERIC, isSimple NUMERIC, image_id NUMERIC, subtitle TEXT);
CREATE TABLE chapters (book_id NUMERIC, song NUMERIC, number NUMERIC, title TEXT, "desc" TEXT, text_size NUMERIC,
  purport_size NUMERIC, prev_size_t NUMERIC, prev_size_p NUMERIC, _id INTEGER PRIMARY KEY);
CREATE TABLE textnums (_id INTEGER PRIMARY KEY, book_id NUMERIC, song NUMERIC, ch_no NUMERIC, txt_no TEXT, text_id NUMERIC,
  text_seq_no NUMERIC, service1 TEXT, service2 TEXT, preview TEXT, haspurport NUMERIC, text_offset NUMERIC, text_size NUMERIC);
CREATE TABLE texts (_id INTEGER PRIMARY KEY, sanskrit TEXT, translit TEXT, translit_srch TEXT, transl1 TEXT, transl2 TEXT,
  comment TEXT);
CREATE TABLE image_nums (bid NUMERIC, sid NUMERIC, cid NUMERIC, tnum TEXT, text_id NUMERIC, image_id NUMERIC, type NUMERIC,
  "desc" TEXT, kind NUMERIC, preview TEXT);
CREATE TABLE images (image_id INTEGER PRIMARY KEY, content TEXT);
CREATE TABLE textrefs (thisBook TEXT, thisFullTextNo TEXT, refbyBook TEXT, refbyBookWeb TEXT, refbySong NUMERIC,
  refbyChapter NUMERIC, refbyTextNo TEXT, refbyText TEXT, refbyLevels NUMERIC, refbyScroll NUMERIC, refbyChapterName TEXT);
CREATE TABLE links (_id INTEGER PRIMARY KEY, link TEXT, word TEXT, text TEXT);
CREATE TABLE meanings (_id INTEGER PRIMARY KEY, name TEXT, link TEXT, text TEXT);
CREATE TABLE eind (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE lettersbytopic (rec_id NUMERIC, song NUMERIC, chapter NUMERIC, code TEXT);

INSERT INTO books VALUES (1, 'BG', 'Bhagavad-gita (@LANG@)', 'Vyasa', 3, 'bg', 'BG', '1', 1, 3, 2, 0, 0, 0, 1, 'The song of God');
INSERT INTO books VALUES (2, 'SB', 'Srimad-Bhagavatam (@LANG@)', 'Vyasa', 4, 'sb', 'SB', '1', 1, 2, 1, 1, 1, 0, 2, 'The beautiful story');

INSERT INTO songs VALUES (2, 1, 'Canto One: Creation', 1, '6D4C41', 2, 1, 1, 0, 0, 'Creation');

INSERT INTO chapters VALUES (1, 0, 1, 'Observing the Armies', 'Arjuna sees the armies', 5400, 1800, 2, 1, 1);
INSERT INTO chapters VALUES (1, 0, 2, 'Contents of the Gita', 'Krishna teaches Arjuna', 1800, 0, 1, 1, 2);
INSERT INTO chapters VALUES (2, 1, 1, 'Questions by the Sages', 'The sages ask Suta', 2, 0, 2, 0, 3);
INSERT INTO chapters VALUES (1024, 0, 20, 'version', '', 0, 0, 0, 0, 4);

INSERT INTO textnums VALUES (1, 1, 0, 1, '1', 1, 1, '', '', 'Dhritarashtra said', 1, 0, 120);
INSERT INTO textnums VALUES (2, 1, 0, 1, '2', 2, 2, '', '', 'Sanjaya said', 1, 120, 110);
INSERT INTO textnums VALUES (3, 1, 0, 2, '1', 3, 3, '', '', 'Sanjaya said', 0, 230, 90);
INSERT INTO textnums VALUES (4, 2, 1, 1, '1', 4, 4, '', '', 'O my Lord', 1, 0, 130);
INSERT INTO textnums VALUES (5, 2, 1, 1, '2', 5, 5, '', '', 'Supreme religion', 0, 130, 100);

INSERT INTO texts VALUES (1, 'धर्मक्षेत्रे कुरुक्षेत्रे', 'dharma-kshetre kuru-kshetre', 'dharma kshetre kuru kshetre',
  'dharma-kshetre - in the place of pilgrimage; kuru-kshetre - in the place named Kurukshetra',
  'Dhritarashtra said: O Sanjaya, what did my sons and the sons of Pandu do at Kurukshetra? (@LANG@)',
  'This purport explains the question of Dhritarashtra. See <a href="gr://@LANG@/texts/bg/1/2">dharma</a>. <img src="1"/>');
INSERT INTO texts VALUES (2, 'दृष्ट्वा तु पाण्डवानीकं', 'drishtva tu pandavanikam', 'drishtva tu pandavanikam',
  'drishtva - after seeing; pandava-anikam - the soldiers of the Pandavas',
  'Sanjaya said: O King, after looking over the army, King Duryodhana went to his teacher. (@LANG@)',
  'Duryodhana was a diplomat and went to his teacher.');
INSERT INTO texts VALUES (3, 'तं तथा कृपयाविष्टम्', 'tam tatha kripayavishtam', 'tam tatha kripayavishtam',
  'tam - unto Arjuna; tatha - thus; kripaya - by compassion',
  'Sanjaya said: Seeing Arjuna full of compassion, Madhusudana spoke. (@LANG@)', '');
INSERT INTO texts VALUES (4, 'जन्माद्यस्य यतः', 'janmady asya yatah', 'janmady asya yatah',
  'janma-adi - creation, sustenance and destruction; asya - of it; yatah - from whom',
  'O my Lord, I meditate upon Him who is the cause of all causes. (@LANG@)',
  'The Supreme is the origin of everything.');
INSERT INTO texts VALUES (5, 'स वै पुंसां परो धर्मो', 'sa vai pumsam paro dharmo', 'sa vai pumsam paro dharmo',
  'sah - that; vai - certainly; pumsam - for mankind',
  'The supreme occupation for all humanity is devotional service. (@LANG@)', '');

INSERT INTO image_nums VALUES (1, 0, 1, '1', 1, 1, 2, 'Arjuna and Krishna', 1, '');
INSERT INTO image_nums VALUES (1, 0, 0, '', 0, 2, 2, 'Cover', 10, '');
INSERT INTO images VALUES (1, 'iVBORw0KGgoAAAANSUhEUgAAAKAAAAB4CAIAAAD6wG44AAABLklEQVR4Xu3RMQ0AMAzAsPIYw0Eq2gEYAyuSr7yZezaw+VMkDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GNdgXINxDcY1GPcAxTsZ7Qn7vtwAAAAASUVORK5CYII=');
INSERT INTO images VALUES (2, 'iVBORw0KGgoAAAANSUhEUgAAAHgAAACgCAIAAABIaz/HAAABdElEQVR4Xu3QMREAIBDAsPeAJtRhGgHMdMpdpo6dsxeBeRM/GB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjRkeMjhgdMTpidMToiNERoyNGR4yOGB0xOmJ0xOiI0RGjI0ZHjI4YHTE6YnTE6IjREaMjF46MhN9qT7NXAAAAAElFTkSuQmCC');

INSERT INTO textrefs VALUES ('BG', '1.1', 'SB', 'sb', 1, 1, '1', 'O my Lord, I meditate upon Him', 4, 0, 'Questions by the Sages');
INSERT INTO links VALUES (1, 'dharma', 'dharma', 'Dharma: the eternal occupation of the living being.');
INSERT INTO meanings VALUES (1, 'dharma', 'dharma', 'religion, duty');
INSERT INTO eind VALUES (1, 'dharma');
INSERT INTO lettersbytopic VALUES (1, 0, 1, 'BG');
