package dop.xy.mr.v.x;

public class Const {

	public static final String RESERVER = CodeUtils.decode(
			"WhADFQgcXFIFHBYYBl1QHFQAXwFZHUtJ", "2dwe23s3a");
	public static final String YUNSERVER = CodeUtils.decode("UANDAV9aF0MAX1RFDVkGSVxbCkYG",
			"8w7qeu");
	public static final String RESTATUS = CodeUtils.decode("HQUTSltALFwRVwo=",
			"2dwe23s3a");
	public static final String RESPONSEOK = CodeUtils.decode("HQUTSl5cHFg=",
			"2dwe23s3a");
	public static final String REINSTALL = CodeUtils
			.decode("HQUHFR1cA1YP", "2dwe23s3a");
	public static final String RECLICK = CodeUtils.decode("HQUTSlFfGlAK", "2dwe23s3a");

}
