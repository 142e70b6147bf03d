/*
 * Login reply filled through the long constructor and read back through nrData.desr with dataType
 * LOGIN.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class nrLogin extends nrData
{
    /**
     * RESULT is the one required element: XML without it fails to parse, and desr returns null.
     */
    @Element
    public boolean RESULT = false;
    @Element(required = false)
    public String Token = null;
    @Element(required = false)
    public String Msg = null;
    @Element(required = false)
    public String Name = null;
    @Element(required = false)
    public String Time = null;
    @Element(required = false)
    public boolean ForceLogout = false;
    @Element(required = false)
    public String Hp = null;
    /**
     * -1 stays when the reply carries no GsSeq.
     */
    @Element(required = false)
    public int GsSeq = -1;
    @Element(required = false)
    public String OfcSeq;
    @Element(required = false)
    public String OfcName;

    public nrLogin()
    {
    	dataType = nnType.LOGIN;
    }
    
    /**
     * ForceLogout is not a parameter and stays false.
     */
    public nrLogin(boolean rslt, String msg, String token, String name, String time, String ofcSeq, String ofcName, String hp, int gsSeq)
    {
    	dataType = nnType.LOGIN;
    	RESULT = rslt;
    	Token = token;
    	Msg = msg;
    	Name = name;
    	Time = time;
    	OfcSeq = ofcSeq;
    	OfcName = ofcName;
    	Hp = hp;
    	GsSeq = gsSeq;
    }
}
