/*
 * Stand-in of the server's native library (not the product). Each native method of ssa.n_Dbc,
 * ssa.n_Stmt and ssa.n_Prop calls the static method of solidstub.Linked named after it (without
 * "nativecall_") with the same arguments and returns its result. An exception thrown there stays
 * pending and surfaces from the native method.
 */
#include <jni.h>

static jclass linked;

static jmethodID method(JNIEnv *env, jmethodID *m, const char *name, const char *sig)
{
  if (*m == NULL) {
    if (linked == NULL) {
      jclass c = (*env)->FindClass(env, "solidstub/Linked");
      if (c == NULL) return NULL;
      linked = (*env)->NewGlobalRef(env, c);
      (*env)->DeleteLocalRef(env, c);
    }
    *m = (*env)->GetStaticMethodID(env, linked, name, sig);
  }
  return *m;
}

/* byte[] from Linked wrapped as ssa.ByteArrayRetVal */
static jobject retval(JNIEnv *env, jobject ba)
{
  static jclass c;
  static jmethodID init;
  if (ba == NULL || (*env)->ExceptionCheck(env)) return NULL;
  if (c == NULL) {
    jclass l = (*env)->FindClass(env, "ssa/ByteArrayRetVal");
    if (l == NULL) return NULL;
    init = (*env)->GetMethodID(env, l, "<init>", "([B)V");
    if (init == NULL) return NULL;
    c = (*env)->NewGlobalRef(env, l);
  }
  return (*env)->NewObject(env, c, init, ba);
}

#define LIST(...) __VA_ARGS__

/*
 * R return type, K Call...Method kind, C class, N method, S signature, P parameters and A
 * arguments, each a parenthesized list that starts with a comma (or is empty)
 */
#define FWD(R, K, C, N, S, P, A) \
  JNIEXPORT R JNICALL Java_ssa_##C##_nativecall_1##N(JNIEnv *env, jobject self LIST P) \
  { \
    static jmethodID m; \
    if (method(env, &m, #N, S) == NULL) return 0; \
    return (*env)->CallStatic##K##Method(env, linked, m LIST A); \
  }
#define VFWD(C, N, S, P, A) \
  JNIEXPORT void JNICALL Java_ssa_##C##_nativecall_1##N(JNIEnv *env, jobject self LIST P) \
  { \
    static jmethodID m; \
    if (method(env, &m, #N, S) != NULL) (*env)->CallStaticVoidMethod(env, linked, m LIST A); \
  }
#define H	(, jlong h)
#define HI	(, jlong h, jint i)
#define HII	(, jlong h, jint i, jint j)
#define HIII	(, jlong h, jint i, jint j, jint k)
#define HBA	(, jlong h, jbyteArray ba)

FWD(jlong, Long, n_1Dbc, SSAAllocConnect, "()J", (), ())
VFWD(n_1Dbc, SSAConnect, "(JLjava/lang/String;Ljava/lang/String;)V", (, jlong h, jstring u, jstring p),
    (, h, u, p))
VFWD(n_1Dbc, SSADisconnect, "(J)V", H, (, h))
VFWD(n_1Dbc, SSAEndTran, "(JI)V", HI, (, h, i))
FWD(jlong, Long, n_1Dbc, SSAAllocStmt, "(J)J", H, (, h))
FWD(jlong, Long, n_1Dbc, SSAGetConnectPropertyList, "(J)J", H, (, h))

FWD(jint, Int, n_1Prop, SSAGetIntegerProperty, "(JII)I", HII, (, h, i, j))
VFWD(n_1Prop, SSASetIntegerProperty, "(JIII)V", HIII, (, h, i, j, k))
FWD(jboolean, Boolean, n_1Prop, SSAGetBooleanProperty, "(JII)Z", HII, (, h, i, j))
VFWD(n_1Prop, SSASetBooleanProperty, "(JIIZ)V", (, jlong h, jint i, jint j, jboolean b), (, h, i, j, b))
FWD(jobject, Object, n_1Prop, SSAGetStringProperty, "(JII)Ljava/lang/String;", HII, (, h, i, j))

VFWD(n_1Stmt, SSAFreeStmt, "(JI)V", HI, (, h, i))
VFWD(n_1Stmt, SSAPrepare, "(JLjava/lang/String;)V", (, jlong h, jstring q), (, h, q))
FWD(jint, Int, n_1Stmt, SSAExecute, "(J[B)I", HBA, (, h, ba))
FWD(jboolean, Boolean, n_1Stmt, SSAFetchNext, "(J[B)Z", HBA, (, h, ba))
FWD(jboolean, Boolean, n_1Stmt, SSAFetchPrev, "(J[B)Z", HBA, (, h, ba))
FWD(jboolean, Boolean, n_1Stmt, SSAFetchRelative, "(JI[B)Z", (, jlong h, jint i, jbyteArray ba), (, h, i, ba))
VFWD(n_1Stmt, SSALongDataCancel, "(J)V", H, (, h))
VFWD(n_1Stmt, SSACancel, "(J)V", H, (, h))
FWD(jobject, Object, n_1Stmt, SSAGetUNICODEData, "(JIII)Ljava/lang/String;", HIII, (, h, i, j, k))
FWD(jlong, Long, n_1Stmt, SSAGetColPropertyList, "(JI)J", HI, (, h, i))
FWD(jlong, Long, n_1Stmt, SSAGetParamPropertyList, "(JI)J", HI, (, h, i))
FWD(jlong, Long, n_1Stmt, SSAGetStmtPropertyList, "(J)J", H, (, h))

/* these two wrap the byte[] Linked returns */
#define BFWD(N) \
  JNIEXPORT jobject JNICALL Java_ssa_n_1Stmt_nativecall_1##N(JNIEnv *env, jobject self, \
      jlong h, jint i, jint j, jint k) \
  { \
    static jmethodID m; \
    if (method(env, &m, #N, "(JIII)[B") == NULL) return NULL; \
    return retval(env, (*env)->CallStaticObjectMethod(env, linked, m, h, i, j, k)); \
  }
BFWD(SSAGetBinaryData)
BFWD(SSAGet8BitStringData)
