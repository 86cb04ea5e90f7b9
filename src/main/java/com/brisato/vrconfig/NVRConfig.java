/*
 * Holds the lens and screen geometry for a split-screen VR view and converts it to three forms: an
 * Android Parcel of decimal strings, a fixed 20-float array for native code, and a Cardboard
 * device-parameter object. Two sets of lens fields exist side by side. The first set (eye_ipd,
 * screen_to_lens_distance, distortion_coef_x/y) feeds getCardboardParam, and the v2 set plus
 * lens_ipd feeds getNativeData. Per-eye resolutions and aspect ratios come from the screen's pixel
 * size and are recomputed by the Parcel constructor and the width and height setters.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.brisato.vrconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;

public class NVRConfig  implements Parcelable {
	private float vertical_distance_to_lens_center = 0.035f;
	private float screen_to_lens_distance = 0.042f;
	/**
	 * Java runs field initializers in declaration order, so this copies the 0.042 assigned just
	 * above.
	 */
	private float screen_to_lens_distance_v2 = screen_to_lens_distance;
	private float left_eye_fov_left = 45;
	private float left_eye_fov_right = 45;
	private float left_eye_fov_bottom = 45;
	private float left_eye_fov_top = 45;
	private float distortion_coef_x = 0.182f;
	private float distortion_coef_y = 0.146f;
	private float distortion_coef_v2_k1 = 0.182f;
	private float distortion_coef_v2_k2 = 0.146f;
	private float screen_width = 1920;
	private float screen_height = 1080;
	private float border_size_meters = 0.003f;
	public float screen_size_x = 0.125f;
	public float screen_size_y = 0.072f;
	/**
	 * These initializers run with the default 1920x1080, giving 960x1080 per eye. Only the Parcel
	 * constructor and the width and height setters recompute them afterwards.
	 */
	public float view_res_x = (float)screen_width / 2;
	public float view_res_y = screen_height;
	public float eye_fb_res_x = (float)screen_width / 2;
	public float eye_fb_res_y = screen_height;
	public int   multi_samples = 4;
	public float eye_ipd = 0.061f;
	public float eye_ipd_v2 = eye_ipd;
	public float lens_ipd = eye_ipd_v2;
	/**
	 * 0.061 / 0.125 = 0.488. Within this class it is computed only here, so later changes to
	 * eye_ipd or screen_size_x do not update it. It is not written to the parcel.
	 */
	public float default_point_ratio = eye_ipd / screen_size_x;
	public float view_aspect_ratio = view_res_x / view_res_y;
	public float eye_fb_aspect_ratio = eye_fb_res_x / eye_fb_res_y;
	public int wrap_mesh_res_x = 16;
	public int wrap_mesh_res_y = 16;

	/**
	 * Set only by setDpi. Until then both stay 0.
	 */
	public float xMetersPerPixel;
	public float yMetersPerPixel;
	public String channel;

	public long timestamp;

	/**
	 * Becomes 1 only when the Parcel constructor reads a strictly positive screen size. Nothing
	 * else in this class assigns it.
	 */
	public int version = 0;
	//1.5m distance to look point
	public float point_z = 1.5f;

	private final static float METERS_PER_INCH = 0.0254f;

	public static int DISTORTION = 0;

	public NVRConfig(){

	}
	/**
	 * Reads the strings in exactly the order writeToParcel writes them. The first twelve are
	 * parsed with no null check, so a null there makes Float.parseFloat throw. The later values
	 * each fall back to a default when missing.
	 */
	public NVRConfig(Parcel source) {
		this.eye_ipd = Float.parseFloat(source.readString());
		this.vertical_distance_to_lens_center = Float.parseFloat(source.readString());
		this.screen_to_lens_distance = Float.parseFloat(source.readString());
		this.left_eye_fov_left = Float.parseFloat(source.readString());
		this.left_eye_fov_right = Float.parseFloat(source.readString());
		this.left_eye_fov_bottom = Float.parseFloat(source.readString());
		this.left_eye_fov_top = Float.parseFloat(source.readString());
		this.distortion_coef_x = Float.parseFloat(source.readString());
		this.distortion_coef_y = Float.parseFloat(source.readString());
		this.screen_width = Float.parseFloat(source
				.readString());
		this.screen_height = Float.parseFloat(source.readString());
		this.border_size_meters = Float.parseFloat(source.readString());


		String screen_size_x_s = source.readString();
		String screen_size_y_s = source.readString();
		// Both size strings must be present. A non-positive parsed value restores the 0.125 x
		// 0.072 defaults and leaves version at 0. For example "0" and "0.07" gives the defaults,
		// while "0.11" and "0.06" is kept with version = 1.
		if(screen_size_x_s != null && screen_size_y_s != null){
			this.screen_size_x = Float.parseFloat(screen_size_x_s);
			this.screen_size_y = Float.parseFloat(screen_size_y_s);
			if(screen_size_x <= 0 || screen_size_y <= 0){
				this.screen_size_x = 0.125f;
				this.screen_size_y = 0.072f;
			}else{
				this.version = 1;
			}
		}

		String distortion_coef_v2_k1 = source.readString();
		String distortion_coef_v2_k2 = source.readString();
		// When a v2 coefficient is null, the first-set coefficient read above is reused, so
		// distortion_coef_x and distortion_coef_y must be parsed before this point.
		if(distortion_coef_v2_k1 != null){
			this.distortion_coef_v2_k1 = Float.parseFloat(distortion_coef_v2_k1);
		}else{
			this.distortion_coef_v2_k1 = distortion_coef_x;
		}

		if(distortion_coef_v2_k2 != null){
			this.distortion_coef_v2_k2 = Float.parseFloat(distortion_coef_v2_k2);
		}else{
			this.distortion_coef_v2_k2 = distortion_coef_y;
		}

		String eye_ipdv2 = source.readString();
		String sld_v2 = source.readString();
		// Null or empty falls back to the first-set value parsed earlier in this constructor.
		if(eye_ipdv2 != null && eye_ipdv2.length() > 0){
			this.eye_ipd_v2 = Float.parseFloat(eye_ipdv2);
		}else{
			this.eye_ipd_v2 = eye_ipd;
		}
		if(sld_v2 != null && sld_v2.length() > 0){
			this.screen_to_lens_distance_v2 = Float.parseFloat(sld_v2);
		}else{
			this.screen_to_lens_distance_v2 = screen_to_lens_distance;
		}
		
		String lens_ipd_str = source.readString();
		// The fallback is eye_ipd_v2, which is why this block must come after eye_ipd_v2 is
		// resolved. A parcel with no IPD v2 and no lens IPD ends up with all three IPDs equal to
		// eye_ipd.
		if(lens_ipd_str != null && lens_ipd_str.length() > 0){
			this.lens_ipd = Float.parseFloat(lens_ipd_str);
		}else{
			this.lens_ipd = eye_ipd_v2;
		}

		String wrap_mesh_res_x_str = source.readString();
		if(wrap_mesh_res_x_str != null && wrap_mesh_res_x_str.length() > 0){
			this.wrap_mesh_res_x = Integer.parseInt(wrap_mesh_res_x_str);
		}else{
			this.wrap_mesh_res_x = 16;
		}
		String wrap_mesh_res_y_str = source.readString();
		if(wrap_mesh_res_y_str != null && wrap_mesh_res_y_str.length() > 0){
			this.wrap_mesh_res_y = Integer.parseInt(wrap_mesh_res_y_str);
		}else{
			this.wrap_mesh_res_y = 16;
		}

		// The field initializers ran with the default 1920x1080 before this body did, so these
		// must be recomputed from the parsed size. Example: 2560x1440 gives 1280x1440 per eye and
		// an aspect of about 0.889. The division here is float division, so an odd width keeps its
		// half pixel.
		view_res_x = (float)screen_width / 2;
		view_res_y = screen_height;
		eye_fb_res_x = (float)screen_width / 2;
		eye_fb_res_y = screen_height;
		view_aspect_ratio = view_res_x / view_res_y;
		eye_fb_aspect_ratio = eye_fb_res_x / eye_fb_res_y;
	}

	/**
	 * The consumer depends on fixed positions. Indices 0-3 hold the screen size in meters and
	 * pixels, 4-7 the view and framebuffer resolutions, 8 the sample count, and 9-10 the v2 IPD
	 * and lens distance. Index 11 holds the view aspect ratio. Index 12 holds the framebuffer
	 * aspect ratio, 13 and 14 the constants 1.0 and 100, 15-16 the mesh resolution, 17-18 the v2
	 * distortion coefficients and 19 lens_ipd. The integer fields are widened to float.
	 */
	public float[] getNativeData(){
		float[] value = new float[20];
		int i = 0;
		value[i++] = screen_size_x;
		value[i++] = screen_size_y;
		value[i++] = screen_width;
		value[i++] = screen_height;

		value[i++] = view_res_x;
		value[i++] = view_res_y;
		value[i++] = eye_fb_res_x;
		value[i++] = eye_fb_res_y;

		value[i++] = multi_samples;
		value[i++] = eye_ipd_v2;
		value[i++] = screen_to_lens_distance_v2;
		value[i++] = view_aspect_ratio;

		value[i++] = eye_fb_aspect_ratio;
		value[i++] = 1.0f;
		value[i++] = 100f;
		value[i++] = wrap_mesh_res_x;

		value[i++] = wrap_mesh_res_y;
		value[i++] = distortion_coef_v2_k1;
		value[i++] = distortion_coef_v2_k2;
		value[i++] = lens_ipd;

		return value;
	}

	public float getDistortion_coef_v2_k1() {
		return distortion_coef_v2_k1;
	}
	public void setDistortion_coef_v2_k1(float distortion_coef_v2_k1) {
		this.distortion_coef_v2_k1 = distortion_coef_v2_k1;
	}
	public float getDistortion_coef_v2_k2() {
		return distortion_coef_v2_k2;
	}
	public void setDistortion_coef_v2_k2(float distortion_coef_v2_k2) {
		this.distortion_coef_v2_k2 = distortion_coef_v2_k2;
	}
	/**
	 * @return 瞳距
	 */
	public float getInter_lens_distance() {
		// Returns the first-set eye_ipd, not eye_ipd_v2 or lens_ipd. The setter below likewise
		// changes only eye_ipd.
		return eye_ipd;
	}
	/**
	 * 设置瞳距
	 * @param inter_lens_distance
	 */
	public void setInter_lens_distance(float inter_lens_distance) {
		this.eye_ipd = inter_lens_distance;
	}
	/**
	 * @return the vertical_distance_to_lens_center
	 */
	public float getVertical_distance_to_lens_center() {
		return vertical_distance_to_lens_center;
	}
	/**
	 * 设置透镜高度
	 * @param vertical_distance_to_lens_center
	 */
	public void setVertical_distance_to_lens_center(
			float vertical_distance_to_lens_center) {
		this.vertical_distance_to_lens_center = vertical_distance_to_lens_center;
	}
	/**
	 * @return the screen_to_lens_distance
	 */
	public float getScreen_to_lens_distance() {
		// Setting this value does not update screen_to_lens_distance_v2, and the reverse also
		// holds. The two are only linked as a fallback in the Parcel constructor.
		return screen_to_lens_distance;
	}
	public float getScreen_to_lens_distance_v2() {
		return screen_to_lens_distance_v2;
	}
	/**
	 * 设置透镜距离
	 * @param screen_to_lens_distance
	 */
	public void setScreen_to_lens_distance(float screen_to_lens_distance) {
		this.screen_to_lens_distance = screen_to_lens_distance;
	}
	/**
	 * @return the left_eye_fov_left
	 */
	public float getLeft_eye_fov_left() {
		return left_eye_fov_left;
	}
	/**
	 * @param left_eye_fov_left the left_eye_fov_left to set
	 */
	public void setLeft_eye_fov_left(float left_eye_fov_left) {
		this.left_eye_fov_left = left_eye_fov_left;
	}
	/**
	 * @return the left_eye_fov_right
	 */
	public float getLeft_eye_fov_right() {
		return left_eye_fov_right;
	}
	/**
	 * @param left_eye_fov_right the left_eye_fov_right to set
	 */
	public void setLeft_eye_fov_right(float left_eye_fov_right) {
		this.left_eye_fov_right = left_eye_fov_right;
	}
	/**
	 * @return the left_eye_fov_bottom
	 */
	public float getLeft_eye_fov_bottom() {
		return left_eye_fov_bottom;
	}
	/**
	 * @param left_eye_fov_bottom the left_eye_fov_bottom to set
	 */
	public void setLeft_eye_fov_bottom(float left_eye_fov_bottom) {
		this.left_eye_fov_bottom = left_eye_fov_bottom;
	}
	/**
	 * @return the left_eye_fov_top
	 */
	public float getLeft_eye_fov_top() {
		return left_eye_fov_top;
	}
	/**
	 * @param left_eye_fov_top the left_eye_fov_top to set
	 */
	public void setLeft_eye_fov_top(float left_eye_fov_top) {
		this.left_eye_fov_top = left_eye_fov_top;
	}
	/**
	 * @return the distortion_coef_x
	 */
	public float getDistortion_coef_k1() {
		// Returns the first-set distortion_coef_x, which is distinct from distortion_coef_v2_k1.
		return distortion_coef_x;
	}
	/**
	 * @param distortion_coef_x the distortion_coef_x to set
	 */
	public void setDistortion_coef_x(float distortion_coef_x) {
		this.distortion_coef_x = distortion_coef_x;
	}
	/**
	 * @return the distortion_coef_y
	 */
	public float getDistortion_coef_k2() {
		return distortion_coef_y;
	}
	/**
	 * @param distortion_coef_y the distortion_coef_y to set
	 */
	public void setDistortion_coef_y(float distortion_coef_y) {
		this.distortion_coef_y = distortion_coef_y;
	}
	/**
	 * @return the screen_width
	 */
	public float getScreen_width() {
		return screen_width;
	}
	/**
	 * @param screen_width the screen_width to set
	 */
	public void setScreen_width(int screen_width) {
		// The parameter is an int, so screen_width / 2 is integer division before widening. Width
		// 1081 gives 540, whereas the Parcel constructor would give 540.5. Both aspect ratios are
		// recomputed against the current view_res_y.
		this.screen_width = screen_width;
		view_res_x = screen_width / 2;
		eye_fb_res_x = screen_width / 2;
		view_aspect_ratio = view_res_x / view_res_y;
		eye_fb_aspect_ratio = eye_fb_res_x / eye_fb_res_y;
	}
	/**
	 * @return the screen_height
	 */
	public float getScreen_height() {
		return screen_height;
	}
	/**
	 * @param screen_height the screen_height to set
	 */
	public void setScreen_height(int screen_height) {
		// Both aspect ratios use float division, so a height of 0 yields Infinity or NaN rather
		// than an exception.
		this.screen_height = screen_height;
		view_res_y = screen_height;
		eye_fb_res_y = screen_height;
		view_aspect_ratio = view_res_x / view_res_y;
		eye_fb_aspect_ratio = eye_fb_res_x / eye_fb_res_y;
	}
	/**
	 * @return the border_size_meters
	 */
	public float getBorder_size_meters() {
		return border_size_meters;
	}
	/**
	 * @param border_size_meters the border_size_meters to set
	 */
	public void setBorder_size_meters(float border_size_meters) {
		this.border_size_meters = border_size_meters;
	}




	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public String toString() {
		return "NVRConfig [vertical_distance_to_lens_center="
				+ vertical_distance_to_lens_center + ", screen_to_lens_distance=" + screen_to_lens_distance + ", screen_to_lens_distance_v2=" + screen_to_lens_distance_v2
				+ ", left_eye_fov_left=" + left_eye_fov_left
				+ ", left_eye_fov_right=" + left_eye_fov_right
				+ ", left_eye_fov_bottom=" + left_eye_fov_bottom
				+ ", left_eye_fov_top=" + left_eye_fov_top
				+ ", distortion_coef_x=" + distortion_coef_x
				+ ", distortion_coef_y=" + distortion_coef_y 
				+ ", distortion_coef_v2_k1=" + distortion_coef_v2_k1
				+ ", distortion_coef_v2_k2=" + distortion_coef_v2_k2
				+ ", screen_width=" + screen_width
				+ ", screen_height=" + screen_height
				+ ", border_size_meters=" + border_size_meters 
				+ ", screen_size_x="
				+ screen_size_x + ", screen_size_y=" + screen_size_y
				+ ", view_res_x=" + view_res_x
				+ ", view_res_y=" + view_res_y
				+ ", eye_fb_res_x=" + eye_fb_res_x 
				+ ", eye_fb_res_y=" + eye_fb_res_y
				+ ", multi_samples=" + multi_samples
				+ ", eye_ipd=" + eye_ipd 
				+ ", eye_ipd_v2=" + eye_ipd_v2
				+ ", lens_ipd=" + lens_ipd
				+ ", default_point_ratio=" + default_point_ratio
				+ ", view_aspect_ratio=" + view_aspect_ratio 
				+ ", eye_fb_aspect_ratio="+ eye_fb_aspect_ratio 
				+ ", wrap_mesh_res_x=" + wrap_mesh_res_x
				+ ", wrap_mesh_res_y=" + wrap_mesh_res_y
				+ ", xMetersPerPixel=" + xMetersPerPixel
				+ ", yMetersPerPixel=" + yMetersPerPixel 
				+ ", channel=" + channel
				+ ", timestamp=" + timestamp
				+ ", version=" + version
				+ ", point_z=" + point_z + "]";
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 21 values as decimal strings built by concatenation, which the constructor parses
		// back with Float.parseFloat and Integer.parseInt. channel, timestamp, version, point_z,
		// multi_samples, the meters-per-pixel values and the derived resolutions are not written,
		// so they return to defaults or are recomputed on read.
		dest.writeString(eye_ipd + "");
		dest.writeString(vertical_distance_to_lens_center + "");
		dest.writeString(screen_to_lens_distance + "");
		dest.writeString(left_eye_fov_left + "");
		dest.writeString(left_eye_fov_right + "");
		dest.writeString(left_eye_fov_bottom + "");
		dest.writeString(left_eye_fov_top + "");
		dest.writeString(distortion_coef_x + "");
		dest.writeString(distortion_coef_y + "");
		dest.writeString(screen_width + "");
		dest.writeString(screen_height + "");
		dest.writeString(border_size_meters + "");
		dest.writeString(screen_size_x + "");
		dest.writeString(screen_size_y + "");
		dest.writeString(distortion_coef_v2_k1 + "");
		dest.writeString(distortion_coef_v2_k2 + "");
		dest.writeString(eye_ipd_v2 + "");
		dest.writeString(screen_to_lens_distance_v2 + "");
		dest.writeString(lens_ipd + "");
		dest.writeString(wrap_mesh_res_x + "");
		dest.writeString(wrap_mesh_res_y + "");
	}

	public void setChannel(String channel){
		this.channel = channel;
	}

	public String getChannel(){
		return this.channel;
	}

	public void setDpi(float xdpi, float ydpi){
		// 0.0254 m per inch divided by dots per inch gives meters per pixel. With xdpi 400 and
		// width 1920 the result is 0.0000635 * 1920 = 0.12192 m. The current pixel size is used,
		// so setScreen_width and setScreen_height must be called first. This does not change
		// version.
		xMetersPerPixel = METERS_PER_INCH / xdpi;
		yMetersPerPixel = METERS_PER_INCH / ydpi;

		screen_size_x = xMetersPerPixel * this.screen_width;
		screen_size_y = yMetersPerPixel * this.screen_height;
	}

	/**
	 * Android uses this to rebuild instances, and arrays of them, from a Parcel through the
	 * string-reading constructor.
	 */
	public static final Parcelable.Creator<NVRConfig> CREATOR = new Creator<NVRConfig>() {

		@Override
		public NVRConfig[] newArray(int size) {
			return new NVRConfig[size];
		}

		@Override
		public NVRConfig createFromParcel(Parcel source) {
			return new NVRConfig(source);
		}
	};

	/**
	 * Uses only the first-set fields: eye_ipd, screen_to_lens_distance and two distortion
	 * coefficients taken from distortion_coef_x and distortion_coef_y. The parameter shadows the
	 * channel field, and it is appended to the model name with no separator, so a null argument
	 * appends the text "null".
	 */
	public CardboardDeviceParams getCardboardParam(String channel){
		CardboardDeviceParams param = new CardboardDeviceParams();

		param.setHasMagnet(false);
		param.setInterLensDistance(eye_ipd);
		param.setModel("Brisato OS" + channel);

		param.setScreenToLensDistance(screen_to_lens_distance);
		param.setVendor("Example Vendor");

		param.setVerticalAlignment(CardboardDeviceParams.VerticalAlignmentType.CENTER);
		param.setVerticalDistanceToLensCenter(vertical_distance_to_lens_center);

		float[] f = new float[2];
		f[0] = distortion_coef_x;
		f[1] = distortion_coef_y;
		param.getDistortion().setCoefficients(f);

		param.getLeftEyeMaxFov().setLeft(left_eye_fov_left);
		param.getLeftEyeMaxFov().setRight(left_eye_fov_right);
		param.getLeftEyeMaxFov().setTop(left_eye_fov_top);
		param.getLeftEyeMaxFov().setBottom(left_eye_fov_bottom);

		return param;
	}
	public float getLens_ipd() {
		return lens_ipd;
	}
	/**
	 * This changes only lens_ipd, which is read by getNativeData at index 19. eye_ipd and
	 * eye_ipd_v2 are left unchanged.
	 */
	public void setLens_ipd(float lens) {
		this.lens_ipd = lens;
	}
	public void setScreen_to_lens_distance_v2(float screen_to_lens_distance_v2) {
		this.screen_to_lens_distance_v2 = screen_to_lens_distance_v2;
	}

	/**
	 * The mesh resolution is sent to native code at indices 15 and 16. It defaults to 16 and is
	 * also reset to 16 when the parcel string is empty.
	 */
	public int getWrap_mesh_res_x() {
		return wrap_mesh_res_x;
	}
	public void setWrap_mesh_res_x(int wrap_mesh_res_x) {
		this.wrap_mesh_res_x = wrap_mesh_res_x;
	}
	public int getWrap_mesh_res_y() {
		return wrap_mesh_res_y;
	}
	public void setWrap_mesh_res_y(int wrap_mesh_res_y) {
		this.wrap_mesh_res_y = wrap_mesh_res_y;
	}
	/**
	 * The screen size comes from the defaults, the Parcel constructor or setDpi. The width and
	 * height setters do not change it.
	 */
	public float getScreen_size_x() {
		return screen_size_x;
	}
	public float getScreen_size_y() {
		return screen_size_y;
	}
}
