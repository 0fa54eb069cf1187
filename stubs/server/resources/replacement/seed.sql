-- Replacement for the app's web services, not the real server: the fictional seed it answers from.
-- Loaded at start into an in-memory SQLite database (see replacement/Seed.java). Every answer and
-- every downloaded package is computed from these rows. Texts have a Spanish column and an "_en"
-- column; languages other than es use the English text. Colours are RGB ints (0xRRGGBB).
-- Dates are UTC text 'yyyy-MM-dd HH:mm:ss' or 'yyyy-MM-dd'. Raise areas.Publicado to publish a new
-- package of that area (the app downloads only packages with a newer date than the one it stored).

CREATE TABLE idiomas(LangID INTEGER PRIMARY KEY, Short TEXT NOT NULL, Nombre TEXT NOT NULL);
CREATE TABLE paises(PaisID INTEGER PRIMARY KEY, Nombre TEXT NOT NULL);
CREATE TABLE areas(AreaID INTEGER PRIMARY KEY, PaisID INTEGER NOT NULL, Nombre TEXT NOT NULL,
  NombrePath TEXT NOT NULL, Lat REAL, Lng REAL, Publicado TEXT NOT NULL);
CREATE TABLE areas_idiomas(AreaID INTEGER NOT NULL, LangID INTEGER NOT NULL);

-- Images named by sectores/tags/rss/event types. Forma: circulo, cuadrado, triangulo, rombo, estrella.
CREATE TABLE tagicons(TagIconID INTEGER PRIMARY KEY, Name TEXT NOT NULL, Forma TEXT NOT NULL, Color TEXT NOT NULL);

-- Sectors are the same in every area. SectorIDPadre 0 = main menu grid. MovilMenu = screen type
-- (util/Util.java getIntenFrom); -1 hides the sector. Path ends with "/".
CREATE TABLE sectores(SectorID INTEGER NOT NULL, SectorIDPadre INTEGER NOT NULL, Nombre TEXT NOT NULL,
  Nombre_en TEXT, Path TEXT NOT NULL, MovilMenu INTEGER NOT NULL, Color INTEGER NOT NULL,
  IconID INTEGER, PinID INTEGER, MovilButtonID INTEGER, Orden INTEGER NOT NULL,
  PRIMARY KEY(SectorID, SectorIDPadre));

-- Static pages: <Path>index.html in the packages. "{area}" is replaced by the area name.
CREATE TABLE paginas(SectorID INTEGER PRIMARY KEY, Titulo TEXT, Titulo_en TEXT, Cuerpo TEXT, Cuerpo_en TEXT);

CREATE TABLE caracteristicas(CaracteristicaID INTEGER PRIMARY KEY, SectorID INTEGER NOT NULL, Nombre TEXT NOT NULL,
  Nombre_en TEXT, Orden INTEGER NOT NULL, HacerAnd INTEGER NOT NULL DEFAULT 0);
CREATE TABLE tags(AtributoID INTEGER PRIMARY KEY, CaracteristicaID INTEGER NOT NULL, Tag TEXT NOT NULL,
  Tag_en TEXT, Orden INTEGER NOT NULL, TagIconID INTEGER);

CREATE TABLE poblaciones(PoblacionID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, Nombre TEXT NOT NULL);
CREATE TABLE ubicaciones(UbicacionID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, SectorID INTEGER NOT NULL,
  Nombre TEXT NOT NULL, NNorm TEXT NOT NULL, Empresa TEXT DEFAULT '', Direccion TEXT DEFAULT '',
  CodPostal TEXT DEFAULT '', PoblacionID INTEGER, Telefono TEXT DEFAULT '', Movil TEXT DEFAULT '',
  Email TEXT DEFAULT '', Web TEXT DEFAULT '', FacebookURL TEXT DEFAULT '', Fax TEXT DEFAULT '',
  GPSlat TEXT DEFAULT '', GPSlong TEXT DEFAULT '', Info TEXT DEFAULT '', Info_en TEXT,
  HorT TEXT DEFAULT '', VisibleHasta TEXT DEFAULT '', RecomendadoHasta TEXT DEFAULT '',
  DestacadoHasta TEXT DEFAULT '');
CREATE TABLE ubicacionestags(AtributoID INTEGER NOT NULL, UbicacionID INTEGER NOT NULL);
-- DiasSemana: Mon=1 Tue=2 Wed=4 Thu=8 Fri=16 Sat=32 Sun=64. Inicio/Fin: seconds from 00:00.
CREATE TABLE horarios(UbicacionID INTEGER NOT NULL, DiasSemana INTEGER NOT NULL, Inicio INTEGER NOT NULL, Fin INTEGER NOT NULL);
CREATE TABLE imagenes(ImagenID INTEGER PRIMARY KEY, Nombre TEXT NOT NULL, Descripcion TEXT DEFAULT '',
  Autoria TEXT DEFAULT '', Width INTEGER, Height INTEGER);
CREATE TABLE imagenesubicacion(ImagenID INTEGER NOT NULL, UbicacionID INTEGER NOT NULL, Orden INTEGER NOT NULL);
CREATE TABLE audioguias(AudioGuideID INTEGER PRIMARY KEY, UbicacionID INTEGER NOT NULL, Url TEXT NOT NULL,
  Titulo TEXT, Autor TEXT, Orden INTEGER NOT NULL);
CREATE TABLE videos(UbicacionID INTEGER NOT NULL, IDYoutube TEXT NOT NULL, Autoria TEXT DEFAULT '', Orden INTEGER NOT NULL);

-- Routes and zones drawn from the KML files under the sector's Path. Fichero: index (all drawn),
-- tag (named after the tag AtributoID, drawn when that tag is a selected filter), ubicaciones
-- (named after the place UbicacionID, drawn on its detail map). Tipo: linea or poligono.
-- Colours in KML order aabbggrr. Coordenadas: "lng,lat lng,lat ...".
CREATE TABLE rutas(RutaID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, SectorID INTEGER NOT NULL,
  Fichero TEXT NOT NULL, Nombre TEXT, AtributoID INTEGER, UbicacionID INTEGER, Tipo TEXT NOT NULL,
  ColorLinea TEXT NOT NULL, Ancho REAL NOT NULL, ColorRelleno TEXT, Coordenadas TEXT NOT NULL);

CREATE TABLE tipos_agenda(AgendaTipoID INTEGER PRIMARY KEY, Nombre TEXT NOT NULL, Nombre_en TEXT,
  Color INTEGER NOT NULL, TagIconID INTEGER NOT NULL);
CREATE TABLE agendas(AgendaID INTEGER PRIMARY KEY, UbicacionID INTEGER NOT NULL, AgendaTipoID INTEGER NOT NULL,
  Titulo TEXT NOT NULL, Titulo_en TEXT, Cuerpo TEXT NOT NULL, Cuerpo_en TEXT,
  FechaInicial TEXT NOT NULL, FechaFinal TEXT NOT NULL, eventimg TEXT DEFAULT '');
-- On the days of DiasSemana between the event's dates; hours in minutes from 00:00.
CREATE TABLE agendas_horas(AgendaID INTEGER NOT NULL, DiasSemana INTEGER NOT NULL,
  HoraInicial INTEGER NOT NULL, HoraFinal INTEGER NOT NULL);

CREATE TABLE ofertas(OfertaID INTEGER PRIMARY KEY, UbicacionID INTEGER NOT NULL, Titulo TEXT NOT NULL,
  Titulo_en TEXT, Cuerpo TEXT NOT NULL, Cuerpo_en TEXT, Precio TEXT, Promocion TEXT,
  FechaInicial TEXT NOT NULL, FechaFinal TEXT NOT NULL, url TEXT NOT NULL);

-- Tram departures from a stop: first at PrimeraSalida (minutes from 00:00), then every Frecuencia
-- minutes until UltimaSalida.
CREATE TABLE tranvia(UbicacionID INTEGER NOT NULL, Via TEXT NOT NULL, PrimeraSalida INTEGER NOT NULL,
  UltimaSalida INTEGER NOT NULL, Frecuencia INTEGER NOT NULL);

-- TipoGasolina: 0 Gasolina 95, 1 Gasolina 98, 2 Gasóleo A, 3 Nuevo Gasóleo A, 6 Biodiésel.
CREATE TABLE gasolineras(GasolineraID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, Nombre TEXT NOT NULL,
  Lat TEXT NOT NULL, Lng TEXT NOT NULL, Horario TEXT NOT NULL);
CREATE TABLE precios(GasolineraID INTEGER NOT NULL, TipoGasolina INTEGER NOT NULL, Precio TEXT NOT NULL);

-- Feeds served by this server at their Url (host www.feeds.example).
CREATE TABLE rss(RssID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, SectorID INTEGER NOT NULL, Url TEXT NOT NULL,
  Orden INTEGER NOT NULL, Name TEXT NOT NULL, IconID INTEGER);
CREATE TABLE noticias(NoticiaID INTEGER PRIMARY KEY, RssID INTEGER NOT NULL, Titulo TEXT NOT NULL,
  Enlace TEXT NOT NULL, Fecha TEXT NOT NULL, Descripcion TEXT NOT NULL);

-- Own ads. Screen = AreaID*10000+SectorID. Type 1: sub-menu banner, 2: static page banner.
-- Time: seconds shown. Sent while the request's date is between Desde and Hasta.
CREATE TABLE anuncios(AdvertisementID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, SectorID INTEGER NOT NULL,
  AdvertisementTypeID INTEGER NOT NULL, Name TEXT NOT NULL, Image TEXT NOT NULL, Url TEXT NOT NULL,
  Time INTEGER NOT NULL, Desde TEXT NOT NULL, Hasta TEXT NOT NULL);

---------------------------------------------------------------------------------------------------

INSERT INTO idiomas VALUES (1,'es','Español'),(2,'en','English'),(3,'it','Italiano');
INSERT INTO paises VALUES (1,'España'),(2,'Portugal');
INSERT INTO areas VALUES
  (1,1,'Ciudad Central','ciudadcentral',40.4168,-3.7038,'2024-05-01 10:00:00'),
  (2,1,'Sierra Norte','sierranorte',40.9000,-3.6000,'2024-05-01 10:00:00'),
  (5,2,'Vila Nova','vilanova',41.1450,-8.6130,'2024-05-01 10:00:00'),
  (14,1,'Costa Sur','costasur',36.7213,-3.5173,'2024-05-01 10:00:00');
INSERT INTO areas_idiomas VALUES (1,1),(1,2),(2,1),(5,2),(5,3),(14,1);

INSERT INTO tagicons VALUES
  (1,'iconos/cerca.png','circulo','#1E88E5'),
  (2,'iconos/turismo.png','estrella','#E53935'),
  (3,'iconos/transporte.png','cuadrado','#3949AB'),
  (4,'iconos/agenda.png','rombo','#8E24AA'),
  (5,'iconos/ofertas.png','triangulo','#F4511E'),
  (6,'iconos/compras.png','cuadrado','#00897B'),
  (7,'iconos/farmacias.png','circulo','#43A047'),
  (8,'iconos/gasolineras.png','triangulo','#6D4C41'),
  (9,'iconos/noticias.png','cuadrado','#546E7A'),
  (10,'iconos/empleo.png','rombo','#FB8C00'),
  (11,'iconos/concursos.png','estrella','#FDD835'),
  (12,'iconos/emergencias.png','circulo','#D50000'),
  (13,'iconos/informacion.png','rombo','#039BE5'),
  (14,'iconos/realidad.png','triangulo','#7CB342'),
  (20,'iconos/monumentos.png','cuadrado','#C62828'),
  (21,'iconos/museos.png','rombo','#AD1457'),
  (22,'iconos/restaurantes.png','circulo','#EF6C00'),
  (23,'iconos/alojamientos.png','cuadrado','#5E35B1'),
  (24,'iconos/rutas.png','triangulo','#2E7D32'),
  (25,'iconos/miradores.png','estrella','#00838F'),
  (26,'iconos/parques.png','circulo','#558B2F'),
  (27,'iconos/visitas.png','rombo','#4E342E'),
  (28,'iconos/autobuses.png','cuadrado','#1565C0'),
  (29,'iconos/tranvia.png','rombo','#283593'),
  (30,'iconos/bici.png','circulo','#00695C'),
  (31,'iconos/qr.png','cuadrado','#212121'),
  (32,'iconos/votar.png','estrella','#F9A825'),
  (33,'iconos/panico.png','triangulo','#B71C1C'),
  (34,'iconos/violencia.png','rombo','#6A1B9A'),
  (35,'iconos/trafico.png','triangulo','#FF6F00'),
  (36,'iconos/tramites.png','cuadrado','#37474F'),
  (40,'iconos/pin_turismo.png','circulo','#FF1744'),
  (41,'iconos/pin_transporte.png','circulo','#2979FF'),
  (42,'iconos/pin_servicios.png','circulo','#00C853'),
  (43,'iconos/pin_cerca.png','circulo','#651FFF'),
  (50,'iconos/estrella1.png','estrella','#FFD600'),
  (51,'iconos/estrella2.png','estrella','#FFAB00'),
  (52,'iconos/estrella3.png','estrella','#FF6D00'),
  (53,'iconos/wifi.png','circulo','#0091EA'),
  (54,'iconos/parking.png','cuadrado','#304FFE'),
  (55,'iconos/piscina.png','rombo','#00B8D4'),
  (56,'iconos/conciertos.png','estrella','#C51162'),
  (57,'iconos/exposiciones.png','cuadrado','#AA00FF'),
  (58,'iconos/deportes.png','triangulo','#64DD17'),
  (59,'iconos/rss.png','circulo','#FF9100');

-- SectorID, SectorIDPadre, Nombre, Nombre_en, Path, MovilMenu, Color, IconID, PinID, MovilButtonID, Orden
INSERT INTO sectores VALUES
  (225,0,'Cerca de mí','Near me','cerca/',24,0x1E88E5,1,43,1,1),
  (10,0,'Turismo','Tourism','turismo/',5,0xE53935,2,40,2,2),
  (13,0,'Transporte','Transport','transporte/',5,0x3949AB,3,41,3,3),
  (68,0,'Agenda','Events','agenda/',3,0x8E24AA,4,40,4,4),
  (8,0,'Ofertas','Offers','ofertas/',8,0xF4511E,5,40,5,5),
  (4,0,'Dónde comprar','Shopping','compras/',13,0x00897B,6,42,6,6),
  (360,0,'Farmacias','Pharmacies','farmacias/',27,0x43A047,7,42,7,7),
  (310,0,'Gasolineras','Petrol stations','gasolineras/',19,0x6D4C41,8,42,8,8),
  (300,0,'Noticias','News','noticias/',12,0x546E7A,9,42,9,9),
  (154,0,'Empleo','Jobs','empleo/',18,0xFB8C00,10,42,10,10),
  (197,0,'Concursos','Contests','concursos/',5,0xFDD835,11,40,11,11),
  (340,0,'Emergencias','Emergencies','emergencias/',5,0xD50000,12,42,12,12),
  (330,0,'Información','Information','informacion/',0,0x039BE5,13,42,13,13),
  (350,0,'Realidad aumentada','Augmented reality','realidad/',17,0x7CB342,14,40,14,14),
  (399,0,'Interno','Internal','interno/',-1,0x000000,13,42,13,15),
  (101,10,'Monumentos','Monuments','turismo/monumentos/',10,0xC62828,20,40,20,1),
  (102,10,'Museos','Museums','turismo/museos/',1,0xAD1457,21,40,21,2),
  (103,10,'Restaurantes','Restaurants','turismo/restaurantes/',2,0xEF6C00,22,40,22,3),
  (116,10,'Alojamientos','Accommodation','turismo/alojamientos/',14,0x5E35B1,23,40,23,4),
  (104,10,'Rutas','Routes','turismo/rutas/',11,0x2E7D32,24,40,24,5),
  (105,10,'Miradores','Viewpoints','turismo/miradores/',15,0x00838F,25,40,25,6),
  (106,10,'Parques','Parks','turismo/parques/',16,0x558B2F,26,40,26,7),
  (107,10,'Visitas guiadas','Guided tours','turismo/visitas/',20,0x4E342E,27,40,27,8),
  (44,13,'Autobuses','Buses','transporte/autobuses/',10,0x1565C0,28,41,28,1),
  (45,13,'Tranvía','Tram','transporte/tranvia/',10,0x283593,29,41,29,2),
  (53,13,'Carril bici','Bike lanes','transporte/bici/',11,0x00695C,30,41,30,3),
  (321,197,'Concurso QR','QR contest','concursos/qr/',22,0x212121,31,40,31,1),
  (322,197,'Vota con QR','Vote with QR','concursos/votar/',23,0xF9A825,32,40,32,2),
  (126,340,'Pánico','Panic','emergencias/panico/',0,0xB71C1C,33,42,33,1),
  (226,340,'Violencia de género','Gender violence','emergencias/violencia/',0,0x6A1B9A,34,42,34,2),
  (128,340,'Tráfico','Traffic','emergencias/trafico/',12,0xFF6F00,35,42,35,3),
  (149,340,'Trámites','Formalities','emergencias/tramites/',25,0x37474F,36,42,36,4);

INSERT INTO paginas VALUES
  (330,'Información de {area}','About {area}',
   '<p>{area} es una ciudad ficticia de esta guía.</p><p>Oficina de turismo: Plaza Mayor 1, de 9:00 a 19:00.</p>',
   '<p>{area} is a fictional town of this guide.</p><p>Tourist office: Plaza Mayor 1, 9:00 to 19:00.</p>'),
  (149,'Trámites en {area}','Formalities in {area}',
   '<p>Empadronamiento, licencias y certificados en la sede del ayuntamiento de {area}.</p>',
   '<p>Registration, licences and certificates at the {area} town hall.</p>'),
  (126,'Pánico','Panic','<p>Llame al 112.</p>','<p>Call 112.</p>'),
  (226,'Violencia de género','Gender violence','<p>Llame al 016.</p>','<p>Call 016.</p>');

INSERT INTO caracteristicas VALUES
  (402,116,'Categoría','Category',1,0),
  (403,116,'Servicios','Services',2,1),
  (404,103,'Cocina','Cuisine',1,0),
  (405,44,'Líneas','Lines',1,0),
  (406,53,'Tipo de vía','Lane type',1,0),
  (407,101,'Época','Period',1,0),
  (408,45,'Líneas','Lines',1,0);
INSERT INTO tags VALUES
  (4021,402,'1 estrella','1 star',1,50),
  (4022,402,'2 estrellas','2 stars',2,51),
  (4023,402,'3 estrellas','3 stars',3,52),
  (4031,403,'Wifi','Wifi',1,53),
  (4032,403,'Aparcamiento','Parking',2,54),
  (4033,403,'Piscina','Swimming pool',3,55),
  (4041,404,'Tradicional','Traditional',1,22),
  (4042,404,'Vegetariana','Vegetarian',2,22),
  (4051,405,'Línea 1','Line 1',1,28),
  (4052,405,'Línea 2','Line 2',2,28),
  (4061,406,'Carril segregado','Segregated lane',1,30),
  (4062,406,'Ciclocalle','Cycle street',2,30),
  (4071,407,'Medieval','Medieval',1,20),
  (4072,407,'Moderno','Modern',2,20),
  (4081,408,'Línea T1','Line T1',1,29);

INSERT INTO poblaciones VALUES (1,1,'Ciudad Central'),(2,1,'Barrio Alto'),(3,2,'Sierra Norte'),(4,5,'Vila Nova');

INSERT INTO ubicaciones(UbicacionID,AreaID,SectorID,Nombre,NNorm,Direccion,CodPostal,PoblacionID,Telefono,Email,Web,
    GPSlat,GPSlong,Info,Info_en,HorT,RecomendadoHasta,DestacadoHasta) VALUES
  (1001,1,101,'Torre del Reloj','torre-del-reloj','Plaza Mayor 1','28001',1,'910000001','torre@ciudad.example','http://www.guia.example/torre',
    '40.4170','-3.7035','<p>Torre del siglo XIV con reloj de autómatas.</p>','<p>14th-century tower with an automaton clock.</p>','','2030-12-31',''),
  (1002,1,101,'Arco de la Villa','arco-de-la-villa','Calle del Arco','28005',1,'','','',
    '40.4155','-3.7074','<p>Antigua puerta de la muralla.</p>','<p>Old gate of the town wall.</p>','','','2030-12-31'),
  (1003,1,101,'Palacio Nuevo','palacio-nuevo','Paseo del Palacio 3','28013',2,'910000003','','',
    '40.4180','-3.7140','<p>Palacio del siglo XIX.</p>','<p>19th-century palace.</p>','','',''),
  (1004,1,102,'Museo de la Ciudad','museo-de-la-ciudad','Calle Museo 12','28014',1,'910000004','museo@ciudad.example','http://www.guia.example/museo',
    '40.4138','-3.6921','<p>Historia de la ciudad en cuatro salas.</p>','<p>The history of the town in four rooms.</p>','','',''),
  (1005,1,102,'Museo del Agua','museo-del-agua','Calle del Canal 2','28010',2,'910000005','','',
    '40.4200','-3.7000','<p>Fuentes y canales.</p>','<p>Fountains and canals.</p>','Cerrado en agosto','',''),
  (1006,1,103,'Mesón del Arco','meson-del-arco','Calle del Arco 4','28005',1,'910000006','','',
    '40.4150','-3.7080','<p>Cocina de la tierra.</p>','<p>Local cooking.</p>','','2030-12-31',''),
  (1007,1,103,'Verde Limón','verde-limon','Calle Huerta 9','28012',2,'910000007','','',
    '40.4190','-3.6990','<p>Cocina vegetariana.</p>','<p>Vegetarian cooking.</p>','','',''),
  (1008,1,116,'Hotel Plaza','hotel-plaza','Plaza Mayor 8','28001',1,'910000008','reservas@hotelplaza.example','http://www.guia.example/hotel-plaza',
    '40.4165','-3.7030','<p>Hotel en la plaza mayor.</p>','<p>Hotel on the main square.</p>','','2030-12-31','2030-12-31'),
  (1009,1,116,'Hostal Central','hostal-central','Calle Mayor 20','28013',1,'910000009','','',
    '40.4175','-3.7050','<p>Habitaciones sencillas.</p>','<p>Simple rooms.</p>','','',''),
  (1010,1,116,'Hotel Jardín','hotel-jardin','Avenida del Parque 5','28008',2,'910000010','','',
    '40.4220','-3.7100','<p>Hotel con piscina.</p>','<p>Hotel with a pool.</p>','','',''),
  (1011,1,104,'Ruta del Río','ruta-del-rio','Puente Viejo','28005',1,'','','',
    '40.4100','-3.7200','<p>Paseo de 5 km junto al río.</p>','<p>A 5 km walk along the river.</p>','','',''),
  (1012,1,105,'Mirador del Cerro','mirador-del-cerro','Cerro Alto','28005',2,'','','',
    '40.4130','-3.7150','<p>Vistas de toda la ciudad.</p>','<p>Views over the whole town.</p>','','',''),
  (1013,1,106,'Parque de la Fuente','parque-de-la-fuente','Paseo de la Fuente','28008',2,'','','',
    '40.4250','-3.7180','<p>Parque con lago.</p>','<p>Park with a lake.</p>','','',''),
  (1014,1,107,'Visita Casco Antiguo','visita-casco-antiguo','Plaza Mayor 1','28001',1,'910000014','','',
    '40.4160','-3.7060','<p>Salida diaria a las 11:00.</p>','<p>Daily tour at 11:00.</p>','','',''),
  (1015,1,44,'Parada Plaza Mayor','parada-plaza-mayor','Plaza Mayor','28001',1,'','','',
    '40.4156','-3.7074','<p>Líneas 1 y 2.</p>','<p>Lines 1 and 2.</p>','','',''),
  (1016,1,44,'Parada Estación','parada-estacion','Plaza de la Estación','28007',1,'','','',
    '40.4065','-3.6895','<p>Línea 2.</p>','<p>Line 2.</p>','','',''),
  (1017,1,45,'Tranvía Parada Centro','tranvia-parada-centro','Calle Mayor','28013',1,'','','',
    '40.4172','-3.7010','<p>Parada del tranvía.</p>','<p>Tram stop.</p>','','',''),
  (1018,1,53,'Aparcabicis Plaza','aparcabicis-plaza','Plaza Mayor','28001',1,'','','',
    '40.4180','-3.7020','<p>20 plazas.</p>','<p>20 places.</p>','','',''),
  (1019,1,4,'Mercado Central','mercado-central','Calle del Mercado 1','28005',1,'910000019','','',
    '40.4152','-3.7090','<p>Mercado de abastos.</p>','<p>Food market.</p>','','',''),
  (1020,1,4,'Librería Papel','libreria-papel','Calle Libros 3','28012',2,'910000020','','',
    '40.4185','-3.7045','<p>Libros y mapas.</p>','<p>Books and maps.</p>','','',''),
  (1021,1,360,'Farmacia López','farmacia-lopez','Calle Mayor 30','28013',1,'910000021','','',
    '','','<p>Farmacia de barrio.</p>','<p>Local pharmacy.</p>','','',''),
  (1022,1,360,'Farmacia 24 horas','farmacia-24-horas','Avenida Central 1','28008',2,'910000022','','',
    '','','<p>Abierta siempre.</p>','<p>Always open.</p>','','',''),
  (2001,2,101,'Castillo de la Sierra','castillo-de-la-sierra','Camino del Castillo','28740',3,'','','',
    '40.9010','-3.6005','<p>Castillo del siglo XV.</p>','<p>15th-century castle.</p>','','',''),
  (2002,2,116,'Hotel Montaña','hotel-montana','Calle Real 2','28740',3,'918000002','','',
    '40.8990','-3.6020','<p>Hotel de montaña.</p>','<p>Mountain hotel.</p>','','2030-12-31',''),
  (2003,2,360,'Farmacia del Pueblo','farmacia-del-pueblo','Plaza 1','28740',3,'918000003','','',
    '','','<p>Farmacia.</p>','<p>Pharmacy.</p>','','',''),
  (5001,5,101,'Torre Velha','torre-velha','Rua da Torre 1','4050',4,'','','',
    '41.1457','-8.6146','<p>Torre antiga.</p>','<p>Old tower.</p>','','',''),
  (5002,5,116,'Hotel Ribeira','hotel-ribeira','Cais da Ribeira 10','4050',4,'220000002','','',
    '41.1406','-8.6131','<p>Hotel junto al río.</p>','<p>Riverside hotel.</p>','','','');
UPDATE ubicaciones SET Movil = '600000008', FacebookURL = 'www.facebook.example/hotelplaza' WHERE UbicacionID = 1008;

INSERT INTO ubicacionestags VALUES
  (4071,1001),(4071,1002),(4072,1003),
  (4041,1006),(4042,1007),
  (4023,1008),(4031,1008),(4032,1008),
  (4021,1009),(4031,1009),
  (4022,1010),(4032,1010),(4033,1010),
  (4051,1015),(4051,1016),(4052,1016),
  (4061,1018),(4081,1017),
  (4071,2001),(4022,2002),(4031,2002),
  (4071,5001),(4023,5002),(4033,5002);

INSERT INTO horarios VALUES
  (1001,127,36000,72000),
  (1004,62,36000,68400),(1004,64,36000,50400),
  (1006,127,46800,86340),
  (1008,127,0,86340),
  (1019,63,28800,50400),
  (1021,31,34200,72000),
  (1022,127,0,86340),
  (2002,127,0,86340);

INSERT INTO imagenes VALUES
  (1,'torre-del-reloj-1.jpg','Fachada','Foto Ciudad',800,600),
  (2,'torre-del-reloj-2.jpg','Reloj','Foto Ciudad',800,600),
  (3,'arco-de-la-villa.jpg','Arco','Foto Ciudad',800,600),
  (4,'hotel-plaza.jpg','Entrada','Hotel Plaza',800,600),
  (5,'museo-de-la-ciudad.jpg','Sala 1','Museo',800,600),
  (6,'castillo-de-la-sierra.jpg','Castillo','Foto Sierra',800,600),
  (7,'torre-velha.jpg','Torre','Foto Vila',800,600);
INSERT INTO imagenesubicacion VALUES (1,1001,1),(2,1001,2),(3,1002,1),(4,1008,1),(5,1004,1),(6,2001,1),(7,5001,1);
INSERT INTO audioguias VALUES
  (1,1001,'http://www.media-host.example/audio/torre-del-reloj.wav','La Torre del Reloj','Guía municipal',1),
  (2,1004,'http://www.media-host.example/audio/museo-de-la-ciudad.wav','Sala 1','Museo',1);
INSERT INTO videos VALUES (1001,'TorreReloj01','Foto Ciudad',1),(1013,'ParqueFuent1','Foto Ciudad',1);

INSERT INTO rutas VALUES
  (1,1,104,'index','Ruta del Río',NULL,NULL,'linea','ff1e7d2e',5,NULL,
    '-3.7250,40.4080,0 -3.7220,40.4095,0 -3.7200,40.4100,0 -3.7170,40.4110,0 -3.7140,40.4105,0'),
  (2,1,104,'ubicaciones',NULL,NULL,1011,'linea','ff1e7d2e',6,NULL,
    '-3.7250,40.4080,0 -3.7220,40.4095,0 -3.7200,40.4100,0 -3.7170,40.4110,0 -3.7140,40.4105,0'),
  (3,1,53,'index','Anillo ciclista',NULL,NULL,'linea','ff5c6900',4,NULL,
    '-3.7100,40.4200,0 -3.6950,40.4200,0 -3.6950,40.4120,0 -3.7100,40.4120,0 -3.7100,40.4200,0'),
  (4,1,53,'tag',NULL,4061,NULL,'linea','ff00a000',4,NULL,
    '-3.7080,40.4180,0 -3.7020,40.4180,0 -3.6980,40.4160,0'),
  (5,1,53,'tag',NULL,4062,NULL,'linea','ff00a0ff',3,NULL,
    '-3.7060,40.4150,0 -3.7040,40.4140,0 -3.7000,40.4135,0'),
  (6,1,106,'index','Parque de la Fuente',NULL,NULL,'poligono','ff2f8b55',2,'7f2f8b55',
    '-3.7200,40.4240,0 -3.7160,40.4240,0 -3.7160,40.4265,0 -3.7200,40.4265,0 -3.7200,40.4240,0'),
  (7,1,101,'ubicaciones',NULL,NULL,1001,'poligono','ff2828c6',2,'5f2828c6',
    '-3.7037,40.4169,0 -3.7033,40.4169,0 -3.7033,40.4171,0 -3.7037,40.4171,0 -3.7037,40.4169,0'),
  (8,2,104,'index','Senda del Pinar',NULL,NULL,'linea','ff1e7d2e',4,NULL,
    '-3.6050,40.8980,0 -3.6010,40.9000,0 -3.5980,40.9030,0');

INSERT INTO tipos_agenda VALUES
  (1,'Conciertos','Concerts',0xC51162,56),
  (2,'Exposiciones','Exhibitions',0xAA00FF,57),
  (3,'Deportes','Sports',0x64DD17,58);
INSERT INTO agendas VALUES
  (1,1004,2,'Pintura local','Local painting','<p>Cuadros de artistas de la ciudad.</p>','<p>Paintings by local artists.</p>','2024-01-01','2030-12-31','/eventos/pintura-local.jpg'),
  (2,1001,1,'Concierto en la torre','Concert at the tower','<p>Música de cámara.</p>','<p>Chamber music.</p>','2024-01-01','2030-12-31',''),
  (3,1013,3,'Carrera popular','Fun run','<p>5 km por el parque.</p>','<p>5 km around the park.</p>','2024-01-01','2030-12-31','/eventos/carrera.jpg'),
  (4,2001,1,'Música en el castillo','Music at the castle','<p>Conciertos de verano.</p>','<p>Summer concerts.</p>','2024-01-01','2030-12-31',''),
  (5,5001,2,'Fotografia antiga','Old photographs','<p>Fotografías de Vila Nova.</p>','<p>Photographs of Vila Nova.</p>','2024-01-01','2030-12-31','');
INSERT INTO agendas_horas VALUES (1,62,600,1140),(2,96,1200,1320),(3,64,540,720),(4,32,1260,1380),(5,127,600,1080);

INSERT INTO ofertas VALUES
  (1,1008,'Segunda noche gratis','Second night free','<p>Reserva dos noches y paga una.</p>','<p>Book two nights, pay for one.</p>','59 €','PLAZA2X1','2024-01-01','2030-12-31','/ofertas/hotel-plaza.jpg'),
  (2,1006,'Menú del día','Set menu','<p>Primero, segundo y postre.</p>','<p>Starter, main course and dessert.</p>','12 €','','2024-01-01','2030-12-31','/ofertas/meson-del-arco.jpg'),
  (3,1019,'Descuento de fruta','Fruit discount','<p>10 % en fruta los lunes.</p>','<p>10% off fruit on Mondays.</p>','','FRUTA10','2024-01-01','2030-12-31','/ofertas/mercado.jpg'),
  (4,2002,'Escapada rural','Country break','<p>Cena incluida.</p>','<p>Dinner included.</p>','89 €','','2024-01-01','2030-12-31','/ofertas/hotel-montana.jpg');

INSERT INTO tranvia VALUES (1017,'Línea 1 - Estación',360,1380,8),(1017,'Línea 1 - Campus',365,1385,10);

INSERT INTO gasolineras VALUES
  (1,1,'Repsol Centro','40.4200','-3.7050','24 horas'),
  (2,1,'Cepsa Sur','40.4050','-3.7000','06:00 - 22:00'),
  (3,1,'Galp Norte','40.4400','-3.6900','07:00 - 23:00'),
  (4,2,'Shell Sierra','40.9020','-3.6100','07:00 - 22:00'),
  (5,5,'BP Ribeira','41.1420','-8.6100','24 horas');
INSERT INTO precios VALUES
  (1,0,'1,589'),(1,1,'1,729'),(1,2,'1,489'),(1,3,'1,539'),
  (2,0,'1,569'),(2,2,'1,469'),(2,6,'1,399'),
  (3,0,'1,599'),(3,1,'1,749'),(3,2,'1,499'),(3,3,'1,549'),
  (4,0,'1,619'),(4,2,'1,519'),
  (5,0,'1,799'),(5,2,'1,649');

INSERT INTO rss VALUES
  (1,1,300,'http://www.feeds.example/rss/1.xml',1,'Actualidad',59),
  (2,1,300,'http://www.feeds.example/rss/2.xml',2,'Cultura',57),
  (3,1,128,'http://www.feeds.example/rss/3.xml',1,'Tráfico',35),
  (4,1,154,'http://www.feeds.example/rss/4.xml',1,'Empleo en Ciudad Central',10),
  (5,2,300,'http://www.feeds.example/rss/5.xml',1,'Actualidad',59),
  (6,2,128,'http://www.feeds.example/rss/6.xml',1,'Tráfico',35),
  (7,2,154,'http://www.feeds.example/rss/7.xml',1,'Empleo en Sierra Norte',10),
  (8,5,300,'http://www.feeds.example/rss/8.xml',1,'News',59),
  (9,5,128,'http://www.feeds.example/rss/9.xml',1,'Traffic',35),
  (10,5,154,'http://www.feeds.example/rss/10.xml',1,'Jobs in Vila Nova',10);
INSERT INTO noticias VALUES
  (1,1,'Nueva zona peatonal en el centro','http://www.guia.example/noticias/1','2024-04-28 09:00:00','El centro de Ciudad Central estrena calles peatonales.'),
  (2,1,'Abre la biblioteca del barrio alto','http://www.guia.example/noticias/2','2024-04-27 12:30:00','La biblioteca abre de lunes a sábado.'),
  (3,2,'Semana del teatro','http://www.guia.example/noticias/3','2024-04-26 18:00:00','Funciones cada tarde en la plaza.'),
  (4,3,'Corte de tráfico en la Calle Mayor','http://www.guia.example/noticias/4','2024-04-29 07:00:00','Por obras, del lunes al viernes.'),
  (5,4,'Camarero/a para el Mesón del Arco','http://www.guia.example/empleo/5','2024-04-29 08:00:00','Jornada completa, con experiencia.'),
  (6,4,'Recepcionista de hotel','http://www.guia.example/empleo/6','2024-04-28 08:00:00','Hotel Plaza busca recepcionista con inglés.'),
  (7,5,'Fiestas de la sierra','http://www.guia.example/noticias/7','2024-04-25 10:00:00','Programa de las fiestas de verano.'),
  (8,6,'Puerto de montaña abierto','http://www.guia.example/noticias/8','2024-04-29 06:00:00','Sin cadenas desde hoy.'),
  (9,7,'Guía de montaña','http://www.guia.example/empleo/9','2024-04-27 09:00:00','Temporada de verano.'),
  (10,8,'River festival','http://www.guia.example/noticias/10','2024-04-26 10:00:00','Boats and music by the river.'),
  (11,9,'Bridge closed on Sunday','http://www.guia.example/noticias/11','2024-04-28 10:00:00','Works on the old bridge.'),
  (12,10,'Hotel receptionist','http://www.guia.example/empleo/12','2024-04-28 10:00:00','Hotel Ribeira is hiring.');

INSERT INTO anuncios VALUES
  (1,1,10,1,'Hotel Plaza','http://www.vive-app.example/ads/hotel-plaza.png','http://www.guia.example/hotel-plaza',5,'2024-01-01','2030-12-31'),
  (2,1,10,1,'Mesón del Arco','http://www.vive-app.example/ads/meson-del-arco.png','http://www.guia.example/meson-del-arco',5,'2024-01-01','2030-12-31'),
  (3,1,13,1,'Bonobús','http://www.vive-app.example/ads/bonobus.png','http://www.guia.example/bonobus',8,'2024-01-01','2030-12-31'),
  (4,1,149,2,'Sede electrónica','http://www.vive-app.example/ads/sede.png','http://www.guia.example/sede',10,'2024-01-01','2030-12-31'),
  (5,2,10,1,'Hotel Montaña','http://www.vive-app.example/ads/hotel-montana.png','http://www.guia.example/hotel-montana',5,'2024-01-01','2030-12-31'),
  (6,5,10,1,'Hotel Ribeira','http://www.vive-app.example/ads/hotel-ribeira.png','http://www.guia.example/hotel-ribeira',5,'2024-01-01','2030-12-31'),
  (7,1,10,1,'Oferta caducada','http://www.vive-app.example/ads/caducada.png','http://www.guia.example/caducada',5,'2020-01-01','2020-12-31');

---------------------------------------------------------------------------------------------------
-- Users, favourites and the QR contest (replacement/Accounts.java), changed by the calls while the
-- server runs.

-- Users of Actions 20-25 (ws/NewWebservice). Email (stored trimmed, lower case) is unique; Usuario,
-- the user name, is the email's local part (lower case) and unique too: registro answers 2102 when
-- it is taken (ana@otro.example after ana@correo.example). Password in clear (fictional users).
-- Activado 0 until the activation mail is "clicked"; a test does that with
--   server.updateSeed("UPDATE usuarios SET Activado = 1 WHERE Email = ?", email)
-- Cookie: the session token, made at the first login and kept. Notificaciones: registro's flag (it
-- also sets both digests). Areas: JSON array text of the AreaIDs of Actions 24/25.
CREATE TABLE usuarios(UsuarioID INTEGER PRIMARY KEY, Email TEXT NOT NULL UNIQUE, Usuario TEXT NOT NULL UNIQUE,
  Password TEXT NOT NULL, Nombre TEXT NOT NULL, Apellidos TEXT NOT NULL, Notificaciones INTEGER NOT NULL DEFAULT 0,
  ResumenSemanal INTEGER NOT NULL DEFAULT 0, ResumenDiario INTEGER NOT NULL DEFAULT 0, Areas TEXT NOT NULL DEFAULT '[]',
  Activado INTEGER NOT NULL DEFAULT 0, Cookie TEXT UNIQUE, Alta TEXT NOT NULL DEFAULT (datetime('now')));
-- Mails the server "sent" (none leaves it): Tipo 'activacion' (registro, reenviar) or 'recuperacion'.
CREATE TABLE correos(CorreoID INTEGER PRIMARY KEY, Email TEXT NOT NULL, Tipo TEXT NOT NULL,
  Fecha TEXT NOT NULL DEFAULT (datetime('now')));
-- Favourite places of a user (Actions 40/41), with the area the app sent.
CREATE TABLE favoritos(UsuarioID INTEGER NOT NULL, AreaID INTEGER NOT NULL, UbicacionID INTEGER NOT NULL,
  Fecha TEXT NOT NULL DEFAULT (datetime('now')), PRIMARY KEY(UsuarioID, UbicacionID));
-- QR codes of the contests of Action 33. ConcursoID = the "sid" the app sends (SectorIDPadre of the
-- "Concurso QR" and "Vota con QR" sectors: 197). Codigo = the QR's text, valid in one area's
-- contest. Premio = prize code of a winning QR (code 1), NULL = no prize (code 0); Texto is shown.
CREATE TABLE concurso_codigos(Codigo TEXT PRIMARY KEY, AreaID INTEGER NOT NULL, ConcursoID INTEGER NOT NULL,
  Premio TEXT, Texto TEXT NOT NULL, Texto_en TEXT);
-- Entries (Valoracion NULL: Concurso QR) and votes (Valoracion 1-5: Vota con QR). A device
-- (Dispositivo = "e") or user (UsuarioID from the cookie "u") enters and votes each QR once (code 3).
CREATE TABLE concurso_votos(VotoID INTEGER PRIMARY KEY, AreaID INTEGER NOT NULL, ConcursoID INTEGER NOT NULL,
  Codigo TEXT NOT NULL, Dispositivo TEXT, UsuarioID INTEGER, Valoracion INTEGER,
  Fecha TEXT NOT NULL DEFAULT (datetime('now')));

INSERT INTO usuarios(UsuarioID,Email,Usuario,Password,Nombre,Apellidos,Notificaciones,ResumenSemanal,ResumenDiario,
    Areas,Activado,Cookie) VALUES
  (1,'ana@correo.example','ana','secreto1','Ana','López',1,1,0,'[1]',1,'cookie-ana-0001'),
  (2,'bruno@correo.example','bruno','secreto2','Bruno','Martín Gil',0,0,0,'[]',0,NULL);
INSERT INTO favoritos(UsuarioID,AreaID,UbicacionID) VALUES (1,1,1001),(1,1,1008),(1,1,1021),(1,2,2001);

INSERT INTO concurso_codigos VALUES
  ('CONCURSO-0001',1,197,'PREMIO-CAFE-0001','¡Enhorabuena! Has ganado un café en el Mesón del Arco.',
    'Congratulations! You have won a coffee at the Mesón del Arco.'),
  ('CONCURSO-0002',1,197,NULL,'Gracias por participar. Esta vez no ha habido premio.',
    'Thank you for taking part. No prize this time.'),
  ('CONCURSO-0003',1,197,'PREMIO-NOCHE-0003','¡Enhorabuena! Has ganado una noche en el Hotel Plaza.',
    'Congratulations! You have won a night at the Hotel Plaza.'),
  ('VOTA-0001',1,197,NULL,'¡Gracias por tu voto al Mercado Central!','Thank you for voting for the Mercado Central!'),
  ('VOTA-0002',1,197,'PREMIO-LIBRO-0002','¡Gracias por tu voto! Además has ganado un libro en la Librería Papel.',
    'Thank you for voting! You have also won a book at Librería Papel.'),
  ('SIERRA-0001',2,197,NULL,'Gracias por participar en el concurso de Sierra Norte.',
    'Thank you for taking part in the Sierra Norte contest.');
INSERT INTO concurso_votos(VotoID,AreaID,ConcursoID,Codigo,Dispositivo,UsuarioID,Valoracion) VALUES
  (1,1,197,'CONCURSO-0002','SEED-DEVICE-0001',NULL,NULL);
