/*
 * Builds and draws one textured mesh chosen by a type constant. The flat quad, cylinder and half
 * cylinder are plain triangle lists, while the sphere, half sphere and small spherical patch are a
 * grid drawn through an index buffer as one triangle strip. The constructor fills direct vertex
 * and texture coordinate buffers first, then compiles and links the shader program, so it must run
 * where a GL context is current. Each mesh gets three texture coordinate sets, for the whole image
 * or either half of a stereo frame, and every draw call binds one of them. The three draw methods
 * differ in which MatrixState matrix they upload, and drawSelfHead alone can also select texture
 * unit 0.
 */
package vr.show.vr.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import vr.show.vr.utils.MatrixState;

@SuppressLint("InlinedApi")
public class PlayerModel{
	/**
	 * Holds three floats per vertex for every mesh type; the draw methods hand it to GL as is, so
	 * each builder rewinds it after filling.
	 */
	private FloatBuffer mVertexBuffer;
	/**
	 * mTexCoorBuffer maps the whole image, the Left buffer the left or top half and the Right
	 * buffer the right or bottom half, two floats per vertex in the same order as mVertexBuffer.
	 */
	private FloatBuffer mTexCoorBuffer,mTexCoorBufferRight, mTexCoorBufferLeft;
	private int mProgram;
	/**
	 * Filled only for the sphere types, whose draws read indexCount entries from it.
	 */
	private ShortBuffer mIndexBuffer;
	private int indexCount; 
	private String mVertexShader;	 
	private String mFragmentShader;
	private float[] vertices;
	private int maPositionHandle;
	private int maTexCoorHandle; 
	private int muMVPMatrixHandle;
	/**
	 * Side of the quad and radius and height of the cylinders.
	 */
	private float unitSize=1f;		
	private int modelType=0;
	/**
	 * Vertex count glDrawArrays reads for the quad and cylinder types; sphere types draw by
	 * indexCount instead.
	 */
	private int vCount=0;
	/**
	 * Slices around a cylinder: 36 gives 10 degree steps for the full cylinder and 5 degree steps
	 * for the half.
	 */
	private int segmentCount=36;
	private float xAngle=0;
	private float yAngle=0;
	private float zAngle=0;
	private int type=0;
	public static final int TYPE_RECT=0;
	public static final int TYPE_HALFCYLINDER=1;
	public static final int TYPE_CYLINDER=2;
	public static final int TYPE_SPHERE=3;
	public static final int TYPE_HALFSPHERE=4;
	public static final int TYPE_FULLDOME=5;

	/**
	 * Sets the type field before building geometry because initVertexDataSphere reads that field
	 * to choose how stereo halves are split.
	 */
	public PlayerModel(Context context,int type)
	{
		this.type=type;
		initVertexData(type);
		initShader(context);
	}
	
	/**
	 * Dispatches on type; a value matching none of the constants builds nothing.
	 */
	public void initVertexData(int type){
		if(type==TYPE_RECT){
			// Two triangles forming a square of side unitSize centred on the origin in the z=0
			// plane.
			vCount=6;
			float[] vertice= {
					-unitSize/2,unitSize/2,0,  
					-unitSize/2,-unitSize/2,0, 
					unitSize/2,-unitSize/2,0, 
					unitSize/2,-unitSize/2,0, 
					unitSize/2,unitSize/2,0,   
					-unitSize/2,unitSize/2,0,  	
			};	
			// GL reads vertex data from native memory, so the buffer is direct, in platform byte
			// order, four bytes per float; position(0) matters because GL starts reading at the
			// buffer's current position.
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertice.length*4); 
			vbb.order(ByteOrder.nativeOrder());	
			mVertexBuffer = vbb.asFloatBuffer();	
			mVertexBuffer.put(vertice);			
			mVertexBuffer.position(0);	

			// t is 0 at the top edge, where y is positive, and 1 at the bottom, matching the
			// vertex order above.
			float texCoor[]=new float[]{				
					0,    0,  
					0,    1,  
					1,    1,  
					1,    1,  
					1,    0,  
					0,    0,
			};
			// The left set samples s from 0 to 0.5 and the right set from 0.5 to 1, splitting a
			// side-by-side frame down the middle.
			float texCoorLeft[]=new float[]{
					0,    0,  
					0,    1,  
					0.5f, 1,  
					0.5f, 1,  
					0.5f, 0,  
					0,    0,              
			};			
			float texCoorRight[]=new float[]{
					0.5f,    0,  
					0.5f,    1,  
					1, 1,  
					1, 1,  
					1, 0,  
					0.5f, 0, 
			};			
			
			ByteBuffer cbb=ByteBuffer.allocateDirect(texCoor.length*4);
			cbb.order(ByteOrder.nativeOrder());
			mTexCoorBuffer=cbb.asFloatBuffer();	
			mTexCoorBuffer.put(texCoor);
			mTexCoorBuffer.position(0);	
			
			ByteBuffer cbbLeft=ByteBuffer.allocateDirect(texCoorLeft.length*4);
			cbbLeft.order(ByteOrder.nativeOrder());
			mTexCoorBufferLeft=cbbLeft.asFloatBuffer();	
			mTexCoorBufferLeft.put(texCoorLeft);
			mTexCoorBufferLeft.position(0);	
			
			ByteBuffer cbbRight=ByteBuffer.allocateDirect(texCoorRight.length*4);
			cbbRight.order(ByteOrder.nativeOrder());
			mTexCoorBufferRight=cbbRight.asFloatBuffer();	
			mTexCoorBufferRight.put(texCoorRight);
			mTexCoorBufferRight.position(0);	
		}else if(type==TYPE_HALFCYLINDER||type==TYPE_CYLINDER){
			float r=unitSize;
			float h=unitSize;
			float angdegSpan;
			// The full cylinder steps 10 degrees and divides angles by 2π; the half cylinder steps
			// 5 degrees over 180 and divides by π, so mono s runs 0 to 1 in both.
			if(type==TYPE_CYLINDER){
				angdegSpan=(float) 360.0 /segmentCount;
			}else{
				angdegSpan=(float) 180.0 /segmentCount;
			}
			double pi;
			if(type==TYPE_CYLINDER){
				pi=Math.PI*2.0;
			}else{
				pi=Math.PI;
			}
			float angle=type==TYPE_CYLINDER?360:180;
			vCount=segmentCount*3*4;
			float vertices[]=new float[vCount*3];
			float textures[]=new float[vCount*2];
			float texturesLeft[]=new float[vCount*2];
			float texturesRight[]=new float[vCount*2];
			int k=0,q=0,p=0,pRight=0;
			// Math.ceil ends the loop when float accumulation leaves angdeg a hair under the
			// limit, for example 359.9999 with a span that is not exact in float, which would
			// otherwise start an extra slice.
			for(float angdeg=0; Math.ceil(angdeg)<angle; angdeg+=angdegSpan){
				// Each slice emits two triangles: bottom of this angle, top of the next, top of
				// this; then bottom of this, bottom of the next, top of the next.
				double angrad=Math.toRadians(angdeg);
				double angradNext=Math.toRadians(angdeg+angdegSpan);
				// Angle 0 lies at (0, y, -r) and 90 degrees at (-r, y, 0), so the surface starts
				// straight down the negative z axis and wraps toward negative x.
				vertices[k++]=(float) (-r*Math.sin(angrad));
				vertices[k++]=-h/2;
				vertices[k++]=(float) (-r*Math.cos(angrad));
				// Mono s is angle/pi, left is 0.5 - s/2 and right is 1 - s/2; at 90 degrees on the
				// full cylinder that gives 0.25, 0.375 and 0.875, so the stereo sets run opposite
				// to mono s. t is 1 on the bottom edge and 0 on the top.
				textures[q++]=(float) (angrad/pi);
				textures[q++]=1;
				texturesLeft[p++]=(float) (0.5-angrad/pi/2);
				texturesLeft[p++]=1;
				texturesRight[pRight++]=(float) (1-angrad/pi/2);
				texturesRight[pRight++]=1;
				
				vertices[k++]=(float) (-r*Math.sin(angradNext));
				vertices[k++]=h/2;
				vertices[k++]=(float) (-r*Math.cos(angradNext));
				textures[q++]=(float) (angradNext/pi);
				textures[q++]=0;
				texturesLeft[p++]=(float) (0.5-angradNext/pi/2);
				texturesLeft[p++]=0;
				texturesRight[pRight++]=(float) (1-angradNext/pi/2);
				texturesRight[pRight++]=0;
				
				vertices[k++]=(float) (-r*Math.sin(angrad));
				vertices[k++]=h/2;
				vertices[k++]=(float) (-r*Math.cos(angrad));
				textures[q++]=(float) (angrad/pi);
				textures[q++]=0;
				texturesLeft[p++]=(float) (0.5-angrad/pi/2);
				texturesLeft[p++]=0;
				texturesRight[pRight++]=(float) (1-angrad/pi/2);
				texturesRight[pRight++]=0;
				
				
				vertices[k++]=(float) (-r*Math.sin(angrad));
				vertices[k++]=-h/2;
				vertices[k++]=(float) (-r*Math.cos(angrad));
				textures[q++]=(float) (angrad/pi);
				textures[q++]=1;
				texturesLeft[p++]=(float) (0.5-angrad/pi/2);
				texturesLeft[p++]=1;
				texturesRight[pRight++]=(float) (1-angrad/pi/2);
				texturesRight[pRight++]=1;
				
				vertices[k++]=(float) (-r*Math.sin(angradNext));
				vertices[k++]=-h/2;
				vertices[k++]=(float) (-r*Math.cos(angradNext));
				textures[q++]=(float) (angradNext/pi);
				textures[q++]=1;
				texturesLeft[p++]=(float) (0.5-angradNext/pi/2);
				texturesLeft[p++]=1;
				texturesRight[pRight++]=(float) (1-angradNext/pi/2);
				texturesRight[pRight++]=1;				
				
				vertices[k++]=(float) (-r*Math.sin(angradNext));
				vertices[k++]=h/2;
				vertices[k++]=(float) (-r*Math.cos(angradNext));
				textures[q++]=(float) (angradNext/pi);
				textures[q++]=0;
				texturesLeft[p++]=(float) (0.5-angradNext/pi/2);
				texturesLeft[p++]=0;
				texturesRight[pRight++]=(float) (1-angradNext/pi/2);
				texturesRight[pRight++]=0;						
			}
			float normals[]=new float[vertices.length];
			for(int i=0; i<vertices.length; i++){
				if(i%3==1)
					normals[i]=0;
				else
					normals[i]=vertices[i];
			}		
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4); 
			vbb.order(ByteOrder.nativeOrder());	
			mVertexBuffer = vbb.asFloatBuffer();	
			mVertexBuffer.put(vertices);			
			mVertexBuffer.position(0);				
			ByteBuffer cbb=ByteBuffer.allocateDirect(textures.length*4);
			cbb.order(ByteOrder.nativeOrder());
			mTexCoorBuffer=cbb.asFloatBuffer();	
			mTexCoorBuffer.put(textures);
			mTexCoorBuffer.position(0);				
			
			ByteBuffer cbbLeft=ByteBuffer.allocateDirect(texturesLeft.length*4);
			cbbLeft.order(ByteOrder.nativeOrder());
			mTexCoorBufferLeft=cbbLeft.asFloatBuffer();	
			mTexCoorBufferLeft.put(texturesLeft);
			mTexCoorBufferLeft.position(0);	
			
			ByteBuffer cbbRight=ByteBuffer.allocateDirect(texturesRight.length*4);
			cbbRight.order(ByteOrder.nativeOrder());
			mTexCoorBufferRight=cbbRight.asFloatBuffer();	
			mTexCoorBufferRight.put(texturesRight);
			mTexCoorBufferRight.position(0);	
		}else if(type==TYPE_SPHERE){
			// The sphere covers 360 by 180 degrees, the half sphere 180 by 180 and TYPE_FULLDOME
			// only a 40 by 40 degree patch, all with radius 1 rather than unitSize.
			initVertexDataSphere(1.0f,360.0f,180.0f);
		}else if(type==TYPE_HALFSPHERE){
			initVertexDataSphere(1.0f,180.0f,180.0f);
		}else if(type==TYPE_FULLDOME){
			initVertexDataSphere(1.0f,40.0f,40.0f);
		}
	}


	/**
	 * Emits grid rows from latitude degreeH/2 down to -degreeH/2, each row sweeping longitude from
	 * degreeW down to 0, giving (bw+1)*(bh+1) vertices; with a span of 4 a full sphere gets 46
	 * rows of 91.
	 */
	public float[] generateVertex(float angleSpan, float r, float degreeW, float degreeH){
		int bw=(int) (degreeW/angleSpan);
		int bh=(int) (degreeH/angleSpan);
		float[] result=new float[(bw+1)*(bh+1)*3];
		int c=0;
		for(float vAngle=degreeH/2; vAngle>=-degreeH/2; vAngle-=angleSpan){
			for(float hAngle=degreeW; hAngle>=0; hAngle-=angleSpan){
				
				// Latitude fixes the height r·sin(v) and the ring radius r·cos(v), and longitude
				// places x and z on that ring, so row 0 of a full sphere collapses to the pole
				// near (0, r, 0).
				double xozLength=1.0f*r*Math.cos(Math.toRadians(vAngle));
				float x1=(float) (xozLength*Math.cos(Math.toRadians(hAngle)));
				float z1=(float) (xozLength*Math.sin(Math.toRadians(hAngle)));
				
				float y1=(float) (1.0f*r*Math.sin(Math.toRadians(vAngle)));			
				result[c++]=x1;
				result[c++]=y1;
				result[c++]=z1;
			}
		}
		return result;
	}

	/**
	 * Follows generateVertex's order, so vertex m of row i gets s = (bw-m)/bw, which equals
	 * hAngle/degreeW, and t = i/bh, 0 on the top row and 1 on the bottom.
	 */
	public float[] generateTexCoor(int bw, int bh){
		float[] result=new float[(bw+1)*(bh+1)*2];
		float sizew=1.0f/bw;//每列宽度
		float sizeh=1.0f/bh;//每行高度
		int c=0;
		for(int i=0; i<=bh; i++){
			for(int j=bw; j>=0; j--){
				//s和t是纹理坐标。他表示的是当前点应该在纹理图片的哪个位置。
				float s=j*sizew;
				float t=i*sizeh;
				result[c++]=s;
				result[c++]=t;			
			}
		}
		return result;	
	}
	
	/**
	 * Squeezes the same grid into one half of the image: updown halves the t range, otherwise the
	 * s range, and last shifts it into the second half by 0.5. For bh=45 in top-bottom mode the
	 * bottom row gets t=0.5 with last false and 1.0 with last true.
	 */
	public float[] generateTexCoor(int bw, int bh, boolean updown, boolean last){
		float[] result=new float[(bw+1)*(bh+1)*2];
		float sizew, sizeh;
		if(updown){
			sizew=1.0f/bw;
			sizeh=0.5f/bh;
		}else{
			sizew=0.5f/bw;
			sizeh=1.0f/bh;
		}
		int c=0;
		for(int i=0; i<=bh; i++){
			for(int j=bw; j>=0; j--){
				//s和t是纹理坐标。他表示的是当前点应该在纹理图片的哪个位置。
				float s, t;
				if(updown){
					s=j*sizew;
					t=i*sizeh+(last?0.5f:0);
				}else{
					s=j*sizew+(last?0.5f:0);
					t=i*sizeh;
				}				
				result[c++]=s;
				result[c++]=t;			
			}
		}
		return result;	
	}
	
	/**
	 * Builds one triangle strip over the grid: each band between rows i and i+1 adds two indices
	 * per column, upper vertex then lower, so the array holds (bw+1)*bh*2 entries, 8190 for the
	 * full sphere.
	 */
	public short[] generateIndex(int bw, int bh){
		short[] result=new short[(bw+1)*bh*2];
		int c=0;
		boolean bIncrease=true;//开关  
		for(int i=0; i<bh; i++){
			
			// Bands alternate direction so each starts on the column where the previous ended;
			// with bw=2 row 0 gives 0,3,1,4,2,5 and row 1 gives 5,8,4,7,3,6, and the repeated 5
			// yields only zero-area triangles at the turn.
			if(bIncrease==true){ //宽度从前往后
				//遍历列
				for(int j=0; j<=bw; j++){
					float s=(bw+1)*i+j;
					float t=(i+1)*(bw+1)+j;
					// Values fit a short because the largest grid here has 4186 vertices; the draw
					// call reads them as GL_UNSIGNED_SHORT.
					result[c++]=(short) s;
					result[c++]=(short) t;
				}
			}
			else{//宽度从后往前.逆过来了
				
				for(int j=bw; j>=0; j--){
					
					float s=(bw+1)*i+j;
					float t=(i+1)*(bw+1)+j;
					result[c++]=(short) s;
					result[c++]=(short) t;
				}				
			}
			bIncrease=!bIncrease;//倒一下
		}
		return result;
	}

	/**
	 * Vertices, texture coordinates and indices all use the same 4 degree step and the same
	 * (int)(degree/4) counts, which keeps the three arrays aligned vertex for vertex.
	 */
	public void initVertexDataSphere(float r, float degreeW, float degreeH){
		vertices=generateVertex(4, r, degreeW, degreeH);
		ByteBuffer vbb=ByteBuffer.allocateDirect(vertices.length*4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer=vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);	
		mVertexBuffer.position(0);	
		//加载纹理坐标			
		float[] texCoor=generateTexCoor((int)(degreeW/4), (int)(degreeH/4));
		ByteBuffer llbb=ByteBuffer.allocateDirect(texCoor.length*4);
		llbb.order(ByteOrder.nativeOrder());
		mTexCoorBuffer=llbb.asFloatBuffer();
		mTexCoorBuffer.put(texCoor);
		mTexCoorBuffer.position(0);	
		
		// Only the full sphere splits stereo frames top and bottom; the half sphere and the patch
		// split side by side.
		float[] texCoorLeft=generateTexCoor((int)(degreeW/4), (int)(degreeH/4), type==TYPE_SPHERE?true:false, false);
		ByteBuffer llbbLeft=ByteBuffer.allocateDirect(texCoorLeft.length*4);
		llbbLeft.order(ByteOrder.nativeOrder());
		mTexCoorBufferLeft=llbbLeft.asFloatBuffer();
		mTexCoorBufferLeft.put(texCoorLeft);
		mTexCoorBufferLeft.position(0);	
		
		float[] texCoorRight=generateTexCoor((int)(degreeW/4), (int)(degreeH/4), type==TYPE_SPHERE?true:false, true);
		ByteBuffer llbbRight=ByteBuffer.allocateDirect(texCoorRight.length*4);
		llbbRight.order(ByteOrder.nativeOrder());
		mTexCoorBufferRight=llbbRight.asFloatBuffer();
		mTexCoorBufferRight.put(texCoorRight);
		mTexCoorBufferRight.position(0);	
			
		short[] index=generateIndex((int)(degreeW/4), (int)(degreeH/4));
		// indexCount becomes the element count glDrawElements reads.
		mIndexByteBuffer=ByteBuffer.allocateDirect(index.length*2);
		mIndexByteBuffer.order(ByteOrder.nativeOrder());
		mIndexBuffer=mIndexByteBuffer.asShortBuffer();
		mIndexBuffer.put(index);
		mIndexBuffer.position(0);
		indexCount=index.length;
	}
	
	/**
	 * Creates, sources and compiles one shader stage and returns its handle for initShader to
	 * attach.
	 */
	private int loadShader(int type,String shaderCode){ 
		int shader = GLES20.glCreateShader(type);		
		GLES20.glShaderSource(shader, shaderCode);		
		GLES20.glCompileShader(shader);	
		return shader;
	}
	
	
	/**
	 * Looks up the attribute and uniform locations by the names used in the shader strings below,
	 * so a rename there needs a matching rename here; the sampler uniform is never set and keeps
	 * GL's default of texture unit 0.
	 */
	public void initShader(Context context){ 
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,vertexShaderCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,fragmentShaderCode);
		mProgram=GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		GLES20.glLinkProgram(mProgram);		

		maPositionHandle=GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle= GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uProjectMatrix");		
	}
	
	/**
	 * Passes -1 as the texture id, which skips the glActiveTexture call.
	 */
	public void drawSelfHead(boolean is3d, boolean isRight){
		drawSelfHead(-1, is3d,isRight);
	}

	/**
	 * Uploads MatrixState's head matrix as uProjectMatrix and points the attributes at client-side
	 * buffers with strides of 12 and 8 bytes; is3d picks a stereo half, isRight choosing which,
	 * otherwise the whole-image set.
	 */
	public void drawSelfHead(int txtId, boolean is3d, boolean isRight){
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrixHead(), 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,3*4, mVertexBuffer);
		if(is3d){
			if(isRight){
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferRight);
			}else{
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferLeft);
			}
		}else{
			GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBuffer);
		}
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle); 
		// Only selects unit 0 for a positive id; this method binds no texture itself.
		if(txtId>0){
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);     
		}
		// Sphere types draw through the serpentine index strip; the quad and cylinders are
		// separate triangles read straight from the arrays.
		if(type==TYPE_SPHERE||type==TYPE_HALFSPHERE||type==TYPE_FULLDOME){
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
		}else{
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
		}
	}	

	/**
	 * Same steps as drawSelfHead with the origin matrix and without touching the active texture
	 * unit.
	 */
	public void drawSelfOrigin(boolean is3d, boolean isRight){
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrixOrigin() , 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,3*4, mVertexBuffer);
		if(is3d){
			if(isRight){
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferRight);
			}else{
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferLeft);
			}
		}else{
			GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBuffer);
		}
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle); 

		if(type==TYPE_SPHERE||type==TYPE_HALFSPHERE||type==TYPE_FULLDOME){
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
		}else{
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
		}
	}
	/**
	 * Same steps again using MatrixState.getFinalMatrix.
	 */
	public void drawSelf(boolean is3d, boolean isRight){
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,3*4, mVertexBuffer);
		if(is3d){
			if(isRight){
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferRight);
			}else{
				GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBufferLeft);
			}
		}else{
			GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2*4, mTexCoorBuffer);
		}
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle); 

		if(type==TYPE_SPHERE||type==TYPE_HALFSPHERE||type==TYPE_FULLDOME){
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
		}else{
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
		}
	}

    /**
     * uProjectMatrix is the only transform applied, so the matrix each draw method uploads must
     * already combine every transform the vertex needs.
     */
    private static final String vertexShaderCode = ""+" attribute vec4 aPosition;"
    										+"attribute vec2 aTextureCoord;"
    										+"varying vec2 vTextureCoord;"
    										+"uniform mat4 uProjectMatrix;"
    										+"void main()"
    										+"{" 
    										+"gl_Position = uProjectMatrix * aPosition;"
    										+"vTextureCoord = aTextureCoord;"
    										+"}";  
    /**
     * Samples through samplerExternalOES, which needs the GL_OES_EGL_image_external extension and
     * an external image texture rather than a plain 2D one.
     */
    private static final String fragmentShaderCode = ""+"#extension GL_OES_EGL_image_external : require\n" +
    															"precision mediump float;varying vec2 vTextureCoord;\n" +
    															"uniform samplerExternalOES sTexture;\n" +
    															"void main() {"+
    															"  gl_FragColor = texture2D( sTexture, vTextureCoord );\n" +
    															"}"; 
    /**
     * Backing bytes of mIndexBuffer, set only by initVertexDataSphere.
     */
    private ByteBuffer mIndexByteBuffer;

}
