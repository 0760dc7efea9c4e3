/*
 * A device event read from JSON. getParamObj parses its param string into a helper object chosen
 * by type. The helpers' toString methods, and toOldString for noise, write text in the forms the
 * parsing reads: a plain URL, a JSON array, or bucket:key;key. Types without a case give null.
 * Parse errors, checked ones included, are rethrown unchanged.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceEvent {
    
    /**
     * Stored as an integer position through the type field, so order is part of the format.
     */
    public enum NVDeviceEventType {
        MOTION,
        TH,
        NOISE,
        SP,
        NEW_MOTION,
        NEW_TH,
        NEW_NOISE,
        PLAY,
        UPDATE_FIRMWARE,
    }
    
    @JsonProperty("ID")     public Long eventID;
    /**
     * NUMBER_INT maps the enum to its position, for example MOTION 0, TH 1, NOISE 2.
     */
    @JsonProperty("type")   @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT) public NVDeviceEventType type;
    @JsonProperty("param")  public String param;
    @JsonProperty("prot")   public int prot;
    @JsonProperty("time")   public Long time;
    
    /**
     * The param is the URL itself, and toString returns it unchanged.
     */
    public static class ParamMotion {
        public String url;
        
        public ParamMotion (String url) { 
            this.url = url; 
        }
        
        @Override
        public String toString() {
            return this.url;
        }
    }
    
    /**
     * Format bucket:key;key; for example "b:k1;k2" gives bucket b and keys [k1, k2].
     */
    public static class ParamNewMotion {
        public String bucket;
        public String[] keys;
        
        public ParamNewMotion(String param) {
            // With no ':', parameters[1] throws ArrayIndexOutOfBoundsException; with extra colons,
            // as in "b:x:y", only "x" becomes keys.
            String[] parameters = param.split(":");
            this.bucket = parameters[0];
            this.keys = parameters[1].split(";");
        }
        
        public ParamNewMotion(String bucket, String[] keys) {
            this.bucket = bucket;
            this.keys = keys;
        }
        
        @Override 
        public String toString() {
            // Rebuilds the bucket:key;key text that the string constructor reads.
            return bucket + ":" + Joiner.on(";").join(keys);
        }
    }
    
    /**
     * Same text format and split behaviour as ParamNewMotion.
     */
    public static class ParamNewNoise {
        public String bucket;
        public String[] keys;
        
        public ParamNewNoise(String param) {
            String[] parameters = param.split(":");
            this.bucket = parameters[0];
            this.keys = parameters[1].split(";");
        }
        
        public ParamNewNoise (String bucket, String[] keys) {
            this.bucket = bucket;
            this.keys = keys;
        }
        
        @Override 
        public String toString() {
            return bucket + ":" + Joiner.on(";").join(keys);
        }
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ParamSP {
        public String userName;
        public String cameraName;
        
        public ParamSP (String userName, String cameraName) { 
            this.userName = userName;
            this.cameraName = cameraName;
        }
        
        @Override
        public String toString() {
            // Writes [userName, cameraName], the two-element array the SP case reads back.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(this.userName).put(this.cameraName);
            return jsonArray.toString();
        }
    }
    
    public static class ParamNewTH {
        /**
         * Decimal temperature and humidity; getParamObj has no NEW_TH case, so this class is only
         * built directly.
         */
        public double T;
        public double H;
        
        public ParamNewTH (double T, double H) {
            this.T = T;
            this.H = H;
        }
        
        @Override
        public String toString() {
            try {
                return new JSONArray().put(T).put(H).toString();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }
    
    public static class ParamTH {
        public int T;
        public int H;
        
        /**
         * Reads keys t and h from an object; a missing key or a value that is not an Integer is
         * rethrown unchanged.
         */
        public ParamTH(JSONObject parameter) {
            try {
                this.T = (Integer) parameter.get("t");
                this.H = (Integer) parameter.get("h");
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        
        public ParamTH (int T, int H) {
            this.T = T;
            this.H = H;
        }
        
        @Override
        public String toString() {
            // Writes [T, H], the array the TH case reads back with getInt.
            return new JSONArray().put(T).put(H).toString();
        }
    }
    
    public static class ParamNoise {
        public int level;
        
        public ParamNoise (int level) {
            this.level = level;
        }
        
        /**
         * Writes [level], the one-element array the NOISE case reads.
         */
        public String toOldString() {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(level);
            return jsonArray.toString();
        }
    }
    
    public Object getParamObj() {
        Object obj = null;
        
        try {
            // A null type makes the switch throw NullPointerException, which the catch rethrows.
            switch (this.type) {
                case MOTION:
                    obj = new ParamMotion(this.param);
                    break;
                    
                case TH: {
                    // Arrays shorter than needed leave obj null, and extra elements are ignored;
                    // "[25,60]" gives T=25 and H=60.
                    JSONArray ja = new JSONArray(this.param);
                    if (ja != null && ja.length() >= 2) {
                        obj = new ParamTH(ja.getInt(0), ja.getInt(1));
                    }
                    break;
                }
                
                case NOISE: {
                    JSONArray ja = new JSONArray(this.param);
                    if (ja != null && ja.length() >= 1) {
                        obj = new ParamNoise(ja.getInt(0));
                    }
                    break;
                }
                
                case SP: {
                    JSONArray ja = new JSONArray(this.param);
                    if (ja != null && ja.length() >= 2) {
                        obj = new ParamSP(ja.getString(0), ja.getString(1));
                    }
                    break;
                }
                
                case NEW_MOTION:
                    obj = new ParamNewMotion(this.param);
                    break;
                    
                case NEW_NOISE:
                    obj = new ParamNewNoise(this.param);
                    break;
                    
                // NEW_TH, PLAY and UPDATE_FIRMWARE reach here and return null.
                default:
                    break;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        
        return obj;
    }
    
    // Rethrows any throwable unchanged, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
