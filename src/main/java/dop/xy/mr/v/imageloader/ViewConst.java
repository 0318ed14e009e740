package dop.xy.mr.v.imageloader;

public class ViewConst {

	// 图片路径（本地文件或网址）的intent参数名
	public static final String KEY_IMAGE_PATH = "image_path";

}
