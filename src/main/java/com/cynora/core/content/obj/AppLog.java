package com.cynora.core.content.obj;

/**
 * A log entry waiting to be sent. count holds the number of send attempts so far. tipo is a plain
 * String, not TIPO, so any value is accepted.
 */
public class AppLog {
    
    public enum TIPO {
	EMAIL,FACEBOOK,TWITTER
    };
    
    public Integer id;
    //Clave que indica si esta guardada de manera local
    public String copia_local;
    //Tipo El tipo de operación que se va a realizar
    public String tipo;	
    //session_id El ID de session
    public String session_id;
    //Contador de intentos de envio del Log
    public Integer count;
 
    /**
     * Boxed Integer, so count is null until set. Unbox only after a check.
     */
    public Integer getCount() {
        return count;
    }
    public void setCount(Integer count) {
        this.count = count;
    }
    public String getCopiaLocal() {
        return copia_local;
    }
    public void setCopiaLocal(String copiaLocal) {
        this.copia_local = copiaLocal;
    }
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public String getTipo() {
        return tipo;
    }
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
    public String getSession_id() {
        return session_id;
    }
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
