-- Stand-in for the Oracle schema sm that the examples connect to; no Oracle server runs here.
-- H2 in Oracle mode runs it: jdbc:h2:mem:sm;MODE=Oracle;INIT=RUNSCRIPT FROM 'stubs/sm.sql'
CREATE TABLE shop(shop_id NUMBER(10) PRIMARY KEY, shop_name VARCHAR2(100));
CREATE TABLE sale(sale_id NUMBER(10) PRIMARY KEY, shop_id NUMBER(10) REFERENCES shop(shop_id),
	item_name VARCHAR2(100), quantity NUMBER(10), price NUMBER(10,2), sale_date DATE);
CREATE SEQUENCE REPORT_SEQ START WITH 1;
INSERT INTO shop VALUES (1, 'Ha Noi'), (2, 'Da Nang'), (3, 'Sai Gon');
INSERT INTO sale VALUES
	(1, 1, 'Pen', 10, 1.50, TO_DATE('01/07/2013', 'dd/MM/yyyy')),
	(2, 1, 'Notebook', 5, 3.25, TO_DATE('05/07/2013', 'dd/MM/yyyy')),
	(3, 1, 'Ruler', 2, 0.80, TO_DATE('25/07/2013', 'dd/MM/yyyy')),
	(4, 2, 'Pencil', 20, 0.50, TO_DATE('03/07/2013', 'dd/MM/yyyy')),
	(5, 2, NULL, 4, 2.00, TO_DATE('10/07/2013', 'dd/MM/yyyy')),
	(6, 2, 'Eraser', 6, 0.40, TO_DATE('28/06/2013', 'dd/MM/yyyy')),
	(7, 3, 'Marker', 3, 4.10, TO_DATE('15/07/2013', 'dd/MM/yyyy')),
	(8, 3, 'Stapler', 1, 12.00, TO_DATE('20/07/2013', 'dd/MM/yyyy')),
	(9, 3, 'Glue', 7, 1.20, TO_DATE('02/08/2013', 'dd/MM/yyyy')),
	(10, 1, 'Folder', 8, 2.75, TO_DATE('12/07/2013', 'dd/MM/yyyy')),
	(11, 2, 'Crayons', 2, 6.30, TO_DATE('18/07/2013', 'dd/MM/yyyy')),
	(12, 3, 'Tape', 9, 0.90, TO_DATE('30/06/2013', 'dd/MM/yyyy'));
