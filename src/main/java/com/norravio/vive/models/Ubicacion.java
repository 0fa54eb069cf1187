/*
 * Models a place record (contact details, postal address, GPS coordinates as strings, sector link,
 * media lists, services, schedules and offer and event flags) and moves it between Android
 * components as a Parcelable. The Parcel constructor, reached through CREATOR, must read fields in
 * exactly the order writeToParcel writes them. That order includes the three Media lists, the
 * three string lists and the nested Sectores written last. toJSONObjectString builds a small JSON
 * view of the place with its id, name and coordinates. Getters return the stored list objects
 * themselves, so callers that change them change this record.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ubicacion implements Parcelable
{
    /**
     * Keys of the JSON object built by toJSONObjectString; they are only read there.
     */
    private final String ATTR_ID = "id";
    private final String ATTR_NAME = "name";
    private final String ATTR_DESCRIPTION = "description";
    private final String ATTR_LATITUDE = "latitude";
    private final String ATTR_LONGITUDE = "longitude";
    final String ATTR_ALTITUDE = "altitude";

    private int ubicacionID;
    private String nombre;
    private String empresa;
    private String direccion;
    private int poblacionId;
    private String poblacionNombre;
    private String codPostal;
    private String telefono;
    private String fax;
    private String movil;
    private String email;
    private String web;
    private String facebookPage;
    private String gpsLat;
    private String gpsLong;
    private int sectorid;
    private String informacion;
    /**
     * The name constructor sets this to -1f until setDistancia supplies a value.
     */
    private float distancia;
    private String recomendadoHasta;
    private String destacadoHasta;
    private String urlImagen;
    private String iconEstrellas;
    /**
     * Images, videos and audio guides are kept as separate Media lists, each parcelled on its own.
     */
    private ArrayList<Media> imagenes;
    private ArrayList<Media> videos;
    private ArrayList<Media> audioguias;
    /**
     * servicios and serviciosNombre are separate string lists, written and read one after the
     * other.
     */
    private ArrayList<String> servicios;
    private ArrayList<String> serviciosNombre;
    /**
     * ofertas and eventos are held as booleans but travel through the Parcel as ints.
     */
    private boolean ofertas;
    private boolean eventos;
    /**
     * horarioLibre is a single string while horarios is a list; both are parcelled next to each
     * other after the two flags.
     */
    private String horarioLibre;
    private ArrayList<String> horarios;
    private String nombreNormalizado;
    private int sectorColor;
    /**
     * May be null: the name constructor leaves it null, and writeParcelable and readParcelable
     * carry a null through the Parcel.
     */
    private Sectores sector;

    /**
     * Builds a record from only the id and name. Other strings start empty, numeric ids and the
     * color start at -1, distance at -1f, lists start empty and both flags start false. Getters
     * therefore return non-null strings and lists until a setter replaces them.
     */
    public Ubicacion(int ubicacionID, String nombre)
    {
        this.ubicacionID = ubicacionID;
        this.nombre = nombre;
        this.empresa = "";
        this.direccion = "";
        this.poblacionId = -1;
        this.poblacionNombre = "";
        this.codPostal = "";
        this.telefono = "";
        this.fax = "";
        this.movil = "";
        this.email = "";
        this.web = "";
        this.facebookPage = "";
        this.gpsLat = "";
        this.gpsLong = "";
        this.sectorid = -1;
        this.informacion = "";
        this.distancia = -1f;
        this.recomendadoHasta = "";
        this.destacadoHasta = "";
        this.urlImagen = "";
        this.iconEstrellas = "";
        this.imagenes = new ArrayList<>();
        this.videos = new ArrayList<>();
        this.audioguias = new ArrayList<>();
        this.servicios = new ArrayList<>();
        this.serviciosNombre = new ArrayList<>();
        this.eventos = false;
        this.ofertas = false;
        this.horarioLibre = "";
        this.horarios = new ArrayList<>();
        this.nombreNormalizado = "";
        this.sectorColor = -1;
        this.sector = null;
    }

    /**
     * Reads fields in writeToParcel's order. Each list is created empty first because
     * readTypedList and readStringList fill an existing list rather than returning a new one.
     */
    public Ubicacion(Parcel in)
    {
        this.ubicacionID = in.readInt();
        this.nombre = in.readString();
        this.empresa = in.readString();
        this.direccion = in.readString();
        this.poblacionId = in.readInt();
        this.poblacionNombre = in.readString();
        this.codPostal = in.readString();
        this.telefono = in.readString();
        this.fax = in.readString();
        this.movil = in.readString();
        this.email = in.readString();
        this.web = in.readString();
        this.facebookPage = in.readString();
        this.gpsLat = in.readString();
        this.gpsLong = in.readString();
        this.sectorid = in.readInt();
        this.informacion = in.readString();
        this.distancia = in.readFloat();
        this.recomendadoHasta = in.readString();
        this.destacadoHasta = in.readString();
        this.urlImagen = in.readString();
        this.iconEstrellas = in.readString();
        this.imagenes = new ArrayList<>();
        // Media.CREATOR rebuilds each element; the three Media lists come in the order images,
        // videos, audio guides.
        in.readTypedList(this.imagenes, Media.CREATOR);
        this.videos = new ArrayList<>();
        in.readTypedList(this.videos, Media.CREATOR);
        this.audioguias = new ArrayList<>();
        in.readTypedList(this.audioguias, Media.CREATOR);
        this.servicios = new ArrayList<>();
        in.readStringList(this.servicios);
        this.serviciosNombre = new ArrayList<>();
        in.readStringList(this.serviciosNombre);

        // Booleans travel as ints, and only 1 reads as true, so any other value, including 0,
        // reads as false. eventos comes before ofertas, matching the write side.
        if(in.readInt() == 1)
        {
            this.eventos = true;
        }
        else
        {
            this.eventos = false;
        }

        if(in.readInt() == 1)
        {
            this.ofertas = true;
        }
        else
        {
            this.ofertas = false;
        }

        this.horarioLibre = in.readString();
        this.horarios = new ArrayList<>();
        in.readStringList(this.horarios);

        this.nombreNormalizado = in.readString();
        this.sectorColor = in.readInt();
        // This is the last value in the Parcel; the class loader of Sectores is passed so the
        // nested object can be rebuilt.
        this.sector = in.readParcelable(Sectores.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild a Ubicacion from a Parcel and to size arrays of them.
     */
    public static final Creator<Ubicacion> CREATOR = new Creator<Ubicacion>()
    {
        public Ubicacion createFromParcel(Parcel in)
        {
            return new Ubicacion(in);
        }

        public Ubicacion[] newArray(int size)
        {
            return new Ubicacion[size];
        }

    };

    public String getEmpresa()
    {
        return empresa;
    }

    public void setEmpresa(String empresa)
    {
        this.empresa = empresa;
    }

    public String getDireccion()
    {
        return direccion;
    }

    public void setDireccion(String direccion)
    {
        this.direccion = direccion;
    }

    public int getPoblacionId()
    {
        return poblacionId;
    }

    public void setPoblacionId(int poblacionId)
    {
        this.poblacionId = poblacionId;
    }

    public String getPoblacionNombre()
    {
        return poblacionNombre;
    }

    public void setPoblacionNombre(String poblacionNombre)
    {
        this.poblacionNombre = poblacionNombre;
    }

    public String getCodPostal()
    {
        return codPostal;
    }

    public void setCodPostal(String codPostal)
    {
        this.codPostal = codPostal;
    }

    public String getTelefono()
    {
        return telefono;
    }

    public void setTelefono(String telefono)
    {
        this.telefono = telefono;
    }

    public String getFax()
    {
        return fax;
    }

    public void setFax(String fax)
    {
        this.fax = fax;
    }

    public String getMovil()
    {
        return movil;
    }

    public void setMovil(String movil)
    {
        this.movil = movil;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getWeb()
    {
        return web;
    }

    public void setWeb(String web)
    {
        this.web = web;
    }

    public String getFacebookPage()
    {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage)
    {
        this.facebookPage = facebookPage;
    }

    public String getGpsLat()
    {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat)
    {
        this.gpsLat = gpsLat;
    }

    public String getGpsLong()
    {
        return gpsLong;
    }

    public void setGpsLong(String gpsLong)
    {
        this.gpsLong = gpsLong;
    }

    public int getSectorid()
    {
        return sectorid;
    }

    public void setSectorid(int sectorid)
    {
        this.sectorid = sectorid;
    }

    public String getInformacion()
    {
        return informacion;
    }

    public void setInformacion(String informacion)
    {
        this.informacion = informacion;
    }

    /**
     * There is no setter for the id or the name, so both stay as a constructor set them.
     */
    public int getUbicacionID()
    {
        return ubicacionID;
    }

    public String getNombre()
    {
        return nombre;
    }

    public float getDistancia()
    {
        return distancia;
    }

    public void setDistancia(float distancia)
    {
        this.distancia = distancia;
    }

    public String getRecomendadoHasta()
    {
        return recomendadoHasta;
    }

    public void setRecomendadoHasta(String recomendadoHasta)
    {
        this.recomendadoHasta = recomendadoHasta;
    }

    public String getDestacadoHasta()
    {
        return destacadoHasta;
    }

    public void setDestacadoHasta(String destacadoHasta)
    {
        this.destacadoHasta = destacadoHasta;
    }

    public String getUrlImagen()
    {
        return urlImagen;
    }

    /**
     * Sets the field returned by getUrlImagen.
     */
    public void setUrlImage(String urlImage)
    {
        this.urlImagen = urlImage;
    }

    public String getIconEstrellas()
    {
        return iconEstrellas;
    }

    public void setIconEstrellas(String iconEstrellas)
    {
        this.iconEstrellas = iconEstrellas;
    }

    /**
     * Returns the images list itself, not a copy; the videos and audio guide getters below do the
     * same.
     */
    public ArrayList<Media> getMedia()
    {
        return imagenes;
    }

    public ArrayList<Media> getMediaVideos() { return videos; }

    public ArrayList<Media> getMediaAudioguias() { return audioguias; }

    public void setMedia(ArrayList<Media> imagenes)
    {
        this.imagenes = imagenes;
    }

    public void setMediaVideos(ArrayList<Media> videos)
    {
        this.videos = videos;
    }

    public void setMediaAudioguias(ArrayList<Media> audioguias) { this.audioguias = audioguias; }

    public ArrayList<String> getServicios()
    {
        return servicios;
    }

    public ArrayList<String> getServiciosNombre()
    {
        return serviciosNombre;
    }

    public void setServicios(ArrayList<String> servicios)
    {
        this.servicios = servicios;
    }

    public void setServiciosNombre(ArrayList<String> serviciosNombre)
    {
        this.serviciosNombre = serviciosNombre;
    }

    /**
     * Offers flag; it travels through the Parcel as 1 or 0, written after eventos.
     */
    public boolean hasOfertas()
    {
        return ofertas;
    }

    public void setOfertas(boolean ofertas)
    {
        this.ofertas = ofertas;
    }

    public boolean hasEventos()
    {
        return eventos;
    }

    public void setEventos(boolean eventos)
    {
        this.eventos = eventos;
    }

    public void setHorarioLibre(String horarioLibre)
    {
        this.horarioLibre = horarioLibre;
    }

    public String getHorarioLibre()
    {
        return this.horarioLibre;
    }

    public void setHorarios(ArrayList<String> horarios) { this.horarios = horarios; }

    public ArrayList<String> getHorarios()
    {
        return this.horarios;
    }

    public String getNombreNormalizado()
    {
        return nombreNormalizado;
    }

    public void setNombreNormalizado(String nombreNormalizado)
    {
        this.nombreNormalizado = nombreNormalizado;
    }

    public int getSectorColor()
    {
        return sectorColor;
    }

    public void setSectorColor(int sectorColor)
    {
        this.sectorColor = sectorColor;
    }

    public Sectores getSector()
    {
        return sector;
    }

    public void setSector(Sectores sector)
    {
        this.sector = sector;
    }

    /**
     * Returns 0, since writeToParcel writes no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors step by step.
     * Adding, removing or reordering a line here without the same change there misreads every
     * value after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.ubicacionID);
        parcel.writeString(this.nombre);
        parcel.writeString(this.empresa);
        parcel.writeString(this.direccion);
        parcel.writeInt(this.poblacionId);
        parcel.writeString(this.poblacionNombre);
        parcel.writeString(this.codPostal);
        parcel.writeString(this.telefono);
        parcel.writeString(this.fax);
        parcel.writeString(this.movil);
        parcel.writeString(this.email);
        parcel.writeString(this.web);
        parcel.writeString(this.facebookPage);
        parcel.writeString(this.gpsLat);
        parcel.writeString(this.gpsLong);
        parcel.writeInt(this.sectorid);
        parcel.writeString(this.informacion);
        parcel.writeFloat(this.distancia);
        parcel.writeString(this.recomendadoHasta);
        parcel.writeString(this.destacadoHasta);
        parcel.writeString(this.urlImagen);
        parcel.writeString(this.iconEstrellas);
        // writeTypedList writes each Media through its own writeToParcel; the constructor reads
        // them back with Media.CREATOR.
        parcel.writeTypedList(this.imagenes);
        parcel.writeTypedList(this.videos);
        parcel.writeTypedList(this.audioguias);
        parcel.writeStringList(this.servicios);
        parcel.writeStringList(this.serviciosNombre);

        // Encodes eventos as 1 or 0; the reader takes only 1 as true.
        if(this.eventos)
        {
            parcel.writeInt(1);
        }
        else
        {
            parcel.writeInt(0);
        }

        if(this.ofertas)
        {
            parcel.writeInt(1);
        }
        else
        {
            parcel.writeInt(0);
        }

        parcel.writeString(this.horarioLibre);
        parcel.writeStringList(this.horarios);
        parcel.writeString(this.nombreNormalizado);
        parcel.writeInt(this.sectorColor);
        // The flags are passed through to the nested Sectores, and a null sector is written as a
        // null marker.
        parcel.writeParcelable(this.sector, flags);
    }

    /**
     * Builds a JSON object with id, name, description, latitude, longitude and altitude keys. The
     * id and altitude are converted to strings, while latitude and longitude are put as the stored
     * strings. If building the object throws, the stack trace is printed and an empty JSONObject
     * is returned instead of the exception.
     */
    public JSONObject toJSONObjectString()
    {
        try
        {
            JSONObject obj = new JSONObject();

            // The id is sent as a string; for example, 42 becomes "42".
            obj.put(this.ATTR_ID, String.valueOf(this.ubicacionID));
            obj.put(this.ATTR_NAME, this.nombre);
            obj.put(this.ATTR_DESCRIPTION, "Lorem Ipsum");
            obj.put(this.ATTR_LATITUDE, this.gpsLat);
            obj.put(this.ATTR_LONGITUDE, this.gpsLong);
            // The altitude is a fixed value rather than taken from any field; String.valueOf turns
            // it into "-32768.0".
            obj.put(this.ATTR_ALTITUDE, String.valueOf(-32768.0f));
            return obj;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            return new JSONObject();
        }
    }
}
